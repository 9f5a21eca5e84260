/*
 * Entity service for remote API groups with the same pattern as the other integration services.
 * Each create, update or delete runs the inherited operation and then empties the
 * qs_remoteapigroup cache. Validation first runs the inherited checks, then refuses a code that
 * another remote API group already uses.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.RemoteApiGroupHome;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;
import com.melrivex.quicksilver.integration.service.RemoteApiGroupService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

public class RemoteApiGroupServiceImpl extends EntityServiceImpl<RemoteApiGroupModel> 
	implements RemoteApiGroupService {

	public RemoteApiGroupServiceImpl() {
		// Ties the generic service to the remote API group unit and model type.
		super(RemoteApiGroupHome.UNIT_ID, RemoteApiGroupModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, RemoteApiGroupModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// The whole cache is cleared, not just this entity's entry, so every cached group is
		// reloaded after any change.
		CacheHome.getCache("qs_remoteapigroup").clear();

		return entityId;
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_remoteapigroup").clear();
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, RemoteApiGroupModel entity) {
		super.doUpdate(sc, entityId, entity);

		CacheHome.getCache("qs_remoteapigroup").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, RemoteApiGroupModel entity) {
		super.validate(sc, entityId, entity);

		// 系统编号不能重复
		DaoContext dc = sc.getDaoContext();
		String code = entity.getCode();
		RemoteApiGroupModel temp = RemoteApiGroupHome.getDao().optItem(dc, code);
		// A null entityId means create, where any hit is a duplicate. For an update, a hit with
		// the same id is the row being edited and is allowed.
		if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
			// Fetched only so the error can name the unit; getItem is used here, not optItem.
			UnitModel unit = UnitHome.getDao().getItem(dc, RemoteApiGroupHome.UNIT_ID);
			throw new BusinessException("Qs.Entity.DuplicatedCode", code, unit.getName());
		}
	}
}
