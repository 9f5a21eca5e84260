/*
 * Carries the service context plus the unit and entity ids a toolbar is rendered for, and lazily
 * builds one PlaceHolderContext from them. Controls use that context to fill SQL placeholders and
 * evaluate conditions against the current entity.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

/**
 * 工具栏上下文
 */
public class ToolBarContext {
	private ServiceContext sc;
	private UUID unitId;
	private UUID entityUnitId;
	private UUID entityId;
	private PlaceHolderContext placeHolderContext;
	
	public ToolBarContext(ServiceContext sc, UUID unitId, UUID entityUnitId, UUID entityId) {
		this.sc = sc;
		this.unitId = unitId;
		this.entityUnitId = entityUnitId;
		this.entityId = entityId;
	}
	
	public ServiceContext getServiceContext() {
		return sc;
	}
	
	public UUID getUserId() {
		return sc.getUserId();
	}
	
	public UUID getUnitId() {
		return unitId;
	}
	
	public UUID getEntityUnitId() {
		return entityUnitId;
	}
	
	public UUID getEntityId() {
		return entityId;
	}
	
	/**
	 * Built on first call and cached after that. A null entityUnitId leaves "entity" unbound, and
	 * a null entityId binds the entity by unit alone.
	 */
	public PlaceHolderContext getPlaceHolderContext() {
		if (placeHolderContext == null) {
			placeHolderContext = new PlaceHolderContext(sc);
			if (entityUnitId != null) {
				if (entityId == null)
					placeHolderContext.setEntity("entity", entityUnitId);
				else
					placeHolderContext.setEntity("entity", entityUnitId, entityId, null);
			}
		}
		return placeHolderContext;
	}
}
