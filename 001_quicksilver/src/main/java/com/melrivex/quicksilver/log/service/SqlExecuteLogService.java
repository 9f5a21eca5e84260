package com.melrivex.quicksilver.log.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;

/*
 * 执行SQL操作日志。
 */
public interface SqlExecuteLogService extends EntityService<SqlExecuteLogModel> {

	/**
	 * 记录日志。
	 * @param sc 数据库和用户。
	 * @param ipAddress 请求的IP地址。
	 * @param dataSource 数据源。
	 * @param statements 进行的全部操作。
	 */
	void log(ServiceContext sc, String ipAddress, String dataSource, String statements);
}
