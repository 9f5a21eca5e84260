package com.melrivex.quicksilver.page.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;

/**
 * 工具栏子项目服务接口
 */
public interface ToolSubItemService extends EntityService<ToolSubItemModel> {
}
