/*
 * Declares the deputy service, which adds deputies for the calling user and supplies the where
 * clause that scopes deputy listings, on top of the generic entity operations.
 */
package com.melrivex.quicksilver.wfinstance.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;

import java.util.UUID;

/**
 * 委托服务接口
 */
public interface DeputyService extends EntityService<DeputyModel> {
	/**
	 * 新建
	 * @param sc ServiceContext对象
	 * @param deputyIds 被委托人id
	 */
	void add(ServiceContext sc, UUID[] deputyIds);

	/**
	 * Re-declared so implementations can limit listed deputy rows, as DeputyServiceImpl does.
	 */
	@Override
	ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId);
	
}
