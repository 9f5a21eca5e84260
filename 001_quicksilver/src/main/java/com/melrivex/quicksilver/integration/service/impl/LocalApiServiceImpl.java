/*
 * Entity service for local APIs that keeps the inherited write flow and clears the qs_openapi
 * cache after each create, update or delete. Validation adds a rule that no two local APIs share a
 * path, checked by looking the path up through the local API DAO.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.LocalApiHome;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.integration.service.LocalApiService;

import java.util.UUID;

public class LocalApiServiceImpl extends EntityServiceImpl<LocalApiModel> 
	implements LocalApiService {

	public LocalApiServiceImpl() {
		super(LocalApiHome.UNIT_ID, LocalApiModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, LocalApiModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// Runs only after the superclass write returns, so a create that throws leaves the cache
		// as it was.
		CacheHome.getCache("qs_openapi").clear();

		return entityId;
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_openapi").clear();
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, LocalApiModel entity) {
		super.doUpdate(sc, entityId, entity);

		CacheHome.getCache("qs_openapi").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, LocalApiModel entity) {
		super.validate(sc, entityId, entity);

		// 路径不能重复
		DaoContext dc = sc.getDaoContext();
		String path = entity.getPath();
		LocalApiModel temp = LocalApiHome.getDao().optItem(dc, path);
		// Example: updating API A, which already owns path /x, finds A itself and passes, but
		// creating a new API with /x finds A and throws.
		if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
			// Unlike the group services, the message carries only the path, with no unit name.
			throw new BusinessException("Qs.LocalApi.DuplicatedPath", path);
		}
	}
}
