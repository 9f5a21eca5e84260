package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

public class EntityHolderData implements PlaceHolder {
	private ServiceContext sc;
	private UUID unitId;
	private UUID entityId;
	private Record entity;
	private boolean loadDefault;
	private boolean loaded = false;

	public EntityHolderData(ServiceContext sc, UUID unitId, UUID entityId, Record entity, boolean loadDefault) {
		this.sc = sc;
		this.unitId = unitId;
		this.entityId = entityId;
		this.entity = entity;
		this.loadDefault = loadDefault;
	}

	public UUID getUnitId() {
		return unitId;
	}

	public UUID getEntityId() {
		return entityId;
	}

	/**
	 * Get sub place holder by accessing the field of this entity PlaceHolder
	 * 
	 * @param fieldName field name
	 * @param isEntity  if return EntityHolderData
	 * @return ValueHolderData or EntityHolderData as sub place holder
	 */
	public PlaceHolder getSubPlaceHolder(String fieldName, boolean isEntity) {
		DaoContext dc = sc.getDaoContext();
		// no unit: plain record, fields are read directly
		if (unitId == null) {
			return isEntity ? null : new ValueHolderData(entity.get(fieldName));
		}
		// lazily load the entity by id, or the default item of the unit
		if (entity == null && !loaded) {
			if (entityId != null) {
				entity = Registry.getEntityDao(unitId).optItem(dc, entityId);
			} else if (loadDefault) {
				entity = Registry.getEntityService(unitId).getDefaultItem(sc);
			}
			loaded = true;
		}
		boolean isTextField = FieldModel.isTextField(fieldName);
		String valueFieldName = FieldModel.trimPostfix(fieldName);
		FieldModel field = FieldHome.getDao().optItem(dc, unitId, valueFieldName);
		Object value = null;
		// local source field as pre-read of entity
		if (!isTextField && field != null && field.isLocalSourceType()) {
			value = entity == null ? null : entity.get(fieldName);
		} else if (entityId != null) {
			value = Registry.getEntityDao(unitId).optFieldValue(dc, entityId, fieldName);
		}
		if (isEntity && field != null && field.isSingleEntityOrKeyType()) {
			return new EntityHolderData(sc, field.getEntityUnitId(), Cast.toUuid(value), null, false);
		} else {
			return new ValueHolderData(value, field != null && !isTextField ? field.getType() : "InputBox-Text");
		}
	}
}
