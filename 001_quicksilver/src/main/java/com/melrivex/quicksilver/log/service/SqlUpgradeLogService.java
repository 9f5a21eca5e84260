package com.melrivex.quicksilver.log.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;

/**
 * 升级数据库执行SQL操作日志。
 */
public interface SqlUpgradeLogService extends EntityService<SqlUpgradeLogModel> {

}
