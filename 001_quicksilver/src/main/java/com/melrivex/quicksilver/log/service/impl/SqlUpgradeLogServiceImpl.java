/*
 * Entity service for logs of SQL run during database upgrades; it only binds the inherited entity
 * operations to that unit.
 */
package com.melrivex.quicksilver.log.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.log.SqlUpgradeLogHome;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;
import com.melrivex.quicksilver.log.service.SqlUpgradeLogService;

/*
 * 升级数据库SQL操作日志。
 */
public class SqlUpgradeLogServiceImpl extends EntityServiceImpl<SqlUpgradeLogModel> implements SqlUpgradeLogService {

	/**
	 * Binds the generic service to the upgrade-log unit and model class.
	 */
	public SqlUpgradeLogServiceImpl() {
		super(SqlUpgradeLogHome.UNIT_ID, SqlUpgradeLogModel.class);
	}

}
