/*
 * Entity service for token configurations that, after each create, update or delete performed by
 * the superclass, clears the qs_tokenconfig cache. It adds no validation of its own.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.TokenConfigHome;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;
import com.melrivex.quicksilver.integration.service.TokenConfigService;

import java.util.UUID;

public class TokenConfigServiceImpl extends EntityServiceImpl<TokenConfigModel> 
	implements TokenConfigService {

	public TokenConfigServiceImpl() {
		// Connects the base service to the token config unit and model.
		super(TokenConfigHome.UNIT_ID, TokenConfigModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, TokenConfigModel entity) {
		UUID entityId = super.doCreate(sc, entity);

		// Drops all cached configs so a later read sees the new one.
		CacheHome.getCache("qs_tokenconfig").clear();

		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, TokenConfigModel entity) {
		super.doUpdate(sc, entityId, entity);

		// Clearing after the update means a changed timeout or enabled flag is not served stale
		// from this cache.
		CacheHome.getCache("qs_tokenconfig").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);

		CacheHome.getCache("qs_tokenconfig").clear();
	}
}
