package com.melrivex.quicksilver.log.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.log.model.LoginLogModel;

/*
 * 登录日志。
 */
public interface LoginLogService extends EntityService<LoginLogModel> {
}
