/*
 * Entity service for remote APIs: each create, update or delete defers to the superclass and then
 * clears the entire qs_remoteapi cache. Validation extends the inherited checks with a rule that a
 * remote API code is unique across remote APIs.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.RemoteApiHome;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;
import com.melrivex.quicksilver.integration.service.RemoteApiService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

public class RemoteApiServiceImpl extends EntityServiceImpl<RemoteApiModel> 
	implements RemoteApiService {

	public RemoteApiServiceImpl() {
		// Configures the base service with the remote API unit id and model class.
		super(RemoteApiHome.UNIT_ID, RemoteApiModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, RemoteApiModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// Placed after the superclass call, so the cache is only emptied once the create has
		// returned without throwing.
		CacheHome.getCache("qs_remoteapi").clear();

		return entityId;
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_remoteapi").clear();
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, RemoteApiModel entity) {
		super.doUpdate(sc, entityId, entity);

		CacheHome.getCache("qs_remoteapi").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, RemoteApiModel entity) {
		super.validate(sc, entityId, entity);

		// 系统编号不能重复
		DaoContext dc = sc.getDaoContext();
		String code = entity.getCode();
		RemoteApiModel temp = RemoteApiHome.getDao().optItem(dc, code);
		// Example: editing API B whose code C is unchanged finds B itself and passes; creating a
		// new API with code C finds B and throws.
		if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
			// Only used to fill the unit name into the duplicate-code message.
			UnitModel unit = UnitHome.getDao().getItem(dc, RemoteApiHome.UNIT_ID);
			throw new BusinessException("Qs.Entity.DuplicatedCode", code, unit.getName());
		}
	}
}
