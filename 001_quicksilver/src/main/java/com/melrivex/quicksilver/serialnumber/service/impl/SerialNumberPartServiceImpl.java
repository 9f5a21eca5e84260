/*
 * Manages serial number parts and tells the editor which fields a part may reference. Each create,
 * update and delete clears the whole qs_serialnumberpart cache after the base call, so the cached
 * part lists the DAO returns match the stored rows. getFieldMap builds one option list for the
 * definition's own unit and one for each related unit.
 */
package com.melrivex.quicksilver.serialnumber.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.SerialNumberPartHome;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;
import com.melrivex.quicksilver.serialnumber.service.SerialNumberPartService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerialNumberPartServiceImpl extends EntityServiceImpl<SerialNumberPartModel>
		implements SerialNumberPartService {

	public SerialNumberPartServiceImpl() {
		super(SerialNumberPartHome.UNIT_ID, SerialNumberPartModel.class);
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, SerialNumberPartModel entity) {
		super.validate(sc, entityId, entity);

		// Caps the zero-padding width of serial parts at 20; the base validation runs first.
		if (entity.getSerialLength() > 20) {
			throw new BusinessException("Qs.SerialNumber.SerialTooLong");
		}
	}

	@Override
	public UUID create(ServiceContext sc, SerialNumberPartModel model) {
		UUID id = super.create(sc, model);
		CacheHome.getCache("qs_serialnumberpart").clear();
		return id;
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_serialnumberpart").clear();
	}

	@Override
	public void update(ServiceContext sc, UUID entityId, SerialNumberPartModel entity) {
		super.update(sc, entityId, entity);
		CacheHome.getCache("qs_serialnumberpart").clear();
	}

	@Override
	public JSONObject getFieldMap(ServiceContext sc, UUID serialId, UUID partId) {
		DaoContext dc = sc.getDaoContext();
		// A part id takes precedence: the definition id is replaced by the one the part belongs
		// to.
		if (partId != null) {
			serialId = SerialNumberPartHome.getDao().getItem(dc, partId).getSerialNumberId();
		}
		UUID unitId = SerialNumberHome.getDao().getItem(dc, serialId).getUnitId();

		JSONObject json = new JSONObject();
		// The empty-string key holds fields of the unit itself, including its single-entity
		// fields; each other key is a related-field id mapping to that related unit's text-like
		// fields.
		JsonUtil.put(json, "", getAvailableFields(sc, unitId, false));
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			if (field.isVisible() && field.isSingleEntityType()) {
				UUID entityUnitId = field.getEntityUnitId();
				JsonUtil.put(json, field.getId().toString(), getAvailableFields(sc, entityUnitId, true));
			}
		}
		return json;
	}

	/**
	 * Collects a unit's visible fields as value/text options, putting text inputs, radio boxes and
	 * combo boxes first and single-entity fields after them; textOnly drops the latter. For fields
	 * Title (text), Customer (entity) and Status (radio), the order is Title, Status, Customer.
	 */
	private JSONArray getAvailableFields(ServiceContext sc, UUID unitId, boolean textOnly) {
		DaoContext dc = sc.getDaoContext();
		JSONArray items = new JSONArray();
		JSONArray entityItems = new JSONArray();
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			if (!field.isVisible()) {
				continue;
			}
			String type = field.getType();
			if (type.equals("InputBox-Text") || type.equals("RadioBox") || field.isComboBox()) {
				items.put(getAvailableFieldItemJson(field));
			} else if (!textOnly && field.isSingleEntityType()) {
				entityItems.put(getAvailableFieldItemJson(field));
			}
		}
		JsonUtil.putAll(items, entityItems);
		return items;
	}

	private JSONObject getAvailableFieldItemJson(FieldModel field) {
		JSONObject item = new JSONObject();
		JsonUtil.put(item, "value", field.getId());
		JsonUtil.put(item, "text", field.getTitle());
		return item;
	}

}
