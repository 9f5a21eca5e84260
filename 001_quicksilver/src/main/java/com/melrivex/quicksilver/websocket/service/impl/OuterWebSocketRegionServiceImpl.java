/*
 * Runs the entity lifecycle for outer websocket regions: create, update and delete each delegate
 * to the base class, then clear the whole cache region so cached lookups by code are dropped after
 * every write. Validation adds a code-uniqueness check on top of the base checks, using the DAO's
 * cached lookup.
 */
package com.melrivex.quicksilver.websocket.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.websocket.OuterWebSocketRegionHome;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;
import com.melrivex.quicksilver.websocket.service.OuterWebSocketRegionService;

import java.util.UUID;

/**
 * Service implementation of outer websocket region
 */
public class OuterWebSocketRegionServiceImpl extends EntityServiceImpl<OuterWebSocketRegionModel> implements OuterWebSocketRegionService {

	/**
	 * Creates instance of service implementation of outer websocket region
	 */
	public OuterWebSocketRegionServiceImpl() {
		super(OuterWebSocketRegionHome.UNIT_ID, OuterWebSocketRegionModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, OuterWebSocketRegionModel entity) {
		UUID entityId = super.doCreate(sc, entity);
		// The clear runs only after the base write returns, so if the write throws, the cache is
		// left unchanged.
		CacheHome.getCache(OuterWebSocketRegionHome.CACHE_REGION).clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, OuterWebSocketRegionModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache(OuterWebSocketRegionHome.CACHE_REGION).clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache(OuterWebSocketRegionHome.CACHE_REGION).clear();
	}

	/**
	 * Validates uniqueness of code during creation and modification
	 * @param sc Context of service
	 * @param entityId ID, null during creation
	 * @param entity outer websocket region
	 */
	@Override
	protected void validate(ServiceContext sc, UUID entityId, OuterWebSocketRegionModel entity) {
		super.validate(sc, entityId, entity);

		DaoContext dc = sc.getDaoContext();

		// Verify uniqueness of code
		String code = entity.getCode();
		OuterWebSocketRegionModel temp = OuterWebSocketRegionHome.getDao().optItem(dc, code);
		// A match conflicts on create (entityId is null) or on update when the match is another
		// row. For example, updating entity A with code X, where X already belongs to A, passes.
		if (temp != null && (entityId == null || entityId.equals(temp.getId()) == false)) {
			UnitModel unit = UnitHome.getDao().getItem(dc, OuterWebSocketRegionHome.UNIT_ID);
			// The unit is loaded only so its name can go into the error message along with the
			// duplicate code.
			throw new BusinessException("Qs.Entity.DuplicatedCode", new Object[] { unit.getName(), code });
		}
	}

}
