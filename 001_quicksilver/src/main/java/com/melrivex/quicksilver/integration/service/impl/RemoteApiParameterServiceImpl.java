/*
 * Entity service for remote API parameters that adds only cache invalidation to the inherited
 * operations. Create, update and delete each finish the superclass work and then clear the
 * qs_remoteapiparameter cache; no extra validation is added.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.RemoteApiParameterHome;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;
import com.melrivex.quicksilver.integration.service.RemoteApiParameterService;

import java.util.UUID;

public class RemoteApiParameterServiceImpl extends EntityServiceImpl<RemoteApiParameterModel> 
	implements RemoteApiParameterService {

	public RemoteApiParameterServiceImpl() {
		// Supplies the unit id and model class the base service works with.
		super(RemoteApiParameterHome.UNIT_ID, RemoteApiParameterModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, RemoteApiParameterModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// Cleared after the new id exists, so the next cache read can see the new parameter.
		CacheHome.getCache("qs_remoteapiparameter").clear();

		return entityId;
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		// Clearing after removal keeps cached parameter lists from still showing the deleted row.
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_remoteapiparameter").clear();
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, RemoteApiParameterModel entity) {
		super.doUpdate(sc, entityId, entity);

		CacheHome.getCache("qs_remoteapiparameter").clear();
	}
}
