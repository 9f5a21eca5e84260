/*
 * Manages deputies of the calling user. add rejects the call if any deputy id equals the caller,
 * then stores the caller-to-deputies links through the deputy DAO. getWhereSql restricts queries
 * to rows whose FUserId is the caller. After add and delete write, the "qs_deputy" cache is
 * emptied so that deputy lookups are rebuilt.
 */
package com.melrivex.quicksilver.wfinstance.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.DeputyHome;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;
import com.melrivex.quicksilver.wfinstance.service.DeputyService;

import java.util.UUID;

/**
 * 委托服务接口实现
 */
public class DeputyServiceImpl extends EntityServiceImpl<DeputyModel> implements DeputyService {

	/**
	 * 构造方法
	 */
	public DeputyServiceImpl() {
		super(DeputyHome.UNIT_ID, DeputyModel.class);
	}

	@Override
	public void add(ServiceContext sc, UUID[] deputyIds) {
		DaoContext dc = sc.getDaoContext();
		// The whole array is checked before anything is written, so a self-entry anywhere fails
		// the call with no rows added.
		for (UUID deputyId : deputyIds) {
			if (sc.getUserId().equals(deputyId)) {
				throw new BusinessException("Wf.Deputy.CannnotBeSelf");
			}
		}
		DeputyHome.getDao().add(dc, sc.getUserId(), deputyIds);
		// Clearing the cache after the write keeps cached deputy data from outliving the change.
		CacheHome.getCache("qs_deputy").clear();
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		String sql = "FUserId=?";
		return new ParamSql(sql, sc.getUserId());
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_deputy").clear();
	}

}
