/*
 * Entity service for local API groups that keeps the inherited create, update and delete flow and
 * adds two things. After each write it clears the whole qs_localapigroup cache, and validation
 * rejects a code already held by another group. Each write calls the superclass first, so if that
 * call throws, the cache clear is never reached.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.LocalApiGroupHome;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;
import com.melrivex.quicksilver.integration.service.LocalApiGroupService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

public class LocalApiGroupServiceImpl extends EntityServiceImpl<LocalApiGroupModel> 
	implements LocalApiGroupService {

	/**
	 * Binds the inherited service to the local API group unit id and model class.
	 */
	public LocalApiGroupServiceImpl() {
		super(LocalApiGroupHome.UNIT_ID, LocalApiGroupModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, LocalApiGroupModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// Clears every entry rather than one key, so any cached data keyed by code or by id is
		// dropped together.
		CacheHome.getCache("qs_localapigroup").clear();

		return entityId;
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_localapigroup").clear();
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, LocalApiGroupModel entity) {
		super.doUpdate(sc, entityId, entity);

		CacheHome.getCache("qs_localapigroup").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, LocalApiGroupModel entity) {
		super.validate(sc, entityId, entity);

		// 系统编号不能重复
		DaoContext dc = sc.getDaoContext();
		String code = entity.getCode();
		LocalApiGroupModel temp = LocalApiGroupHome.getDao().optItem(dc, code);
		// On create the id is null, so any existing row with this code is a conflict. On update, a
		// match only fails when it belongs to another id, so re-saving a group with its own
		// unchanged code passes.
		if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
			// The unit record is loaded only to put its name into the error message.
			UnitModel unit = UnitHome.getDao().getItem(dc, LocalApiGroupHome.UNIT_ID);
			throw new BusinessException("Qs.Entity.DuplicatedCode", code, unit.getName());
		}
	}
}
