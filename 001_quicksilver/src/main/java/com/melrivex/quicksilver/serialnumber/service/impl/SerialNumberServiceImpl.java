/*
 * Manages serial number definitions and builds serial number strings from their ordered parts.
 * getSerialNumber walks the cached part list, appending each part's text and then its suffix. With
 * no entity it builds a preview whose field parts read XXX and whose counter shows 1 without being
 * advanced. Changing the enabled state, updating and deleting all clear the qs_serialnumber cache
 * that holds the enabled definition lists.
 */
package com.melrivex.quicksilver.serialnumber.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.SerialNumberPartHome;
import com.melrivex.quicksilver.serialnumber.dao.SerialNumberPartDao;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;
import com.melrivex.quicksilver.serialnumber.service.SerialNumberService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerialNumberServiceImpl extends EntityServiceImpl<SerialNumberModel> implements SerialNumberService {

	public SerialNumberServiceImpl() {
		super(SerialNumberHome.UNIT_ID, SerialNumberModel.class);
	}

	@Override
	public JSONArray getTextFieldsJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		return getFieldsJson(SerialNumberHome.getDao().getTextFields(dc, unitId));
	}

	private JSONArray getFieldsJson(List<FieldModel> fields) {
		JSONArray json = new JSONArray();
		for (FieldModel field : fields) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getId());
			JsonUtil.put(item, "text", field.getTitle());
			json.put(item);
		}
		return json;
	}

	@Override
	public void setEnabled(ServiceContext sc, UUID serialNumberId, boolean enabled) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SERIALNUMBER_MANAGE);
		DaoContext dc = sc.getDaoContext();
		SerialNumberHome.getDao().setFieldValue(dc, serialNumberId, "FEnabled", enabled);
		// Cleared because the DAO's cached lists contain only enabled definitions, so a toggle
		// changes them.
		CacheHome.getCache("qs_serialnumber").clear();
	}

	@Override
	public String getSampleSerialNumber(ServiceContext sc, UUID serialNumberId) {
		return getSerialNumber(sc, serialNumberId, null);
	}

	@Override
	@Transaction(propagation = 4)
	public String getSerialNumber(ServiceContext sc, UUID serialNumberId, EntityModel entity) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		SerialNumberPartDao partDao = SerialNumberPartHome.getDao();
		// Parts arrive in FIndex order; each adds its own text and then its suffix, and a part of
		// an unrecognised type adds only the suffix.
		for (SerialNumberPartModel part : SerialNumberPartHome.getDao().getItems(dc, serialNumberId)) {
			if (part.getType().equals("FixedText")) {
				sb.append(part.getFixedText());
			} else if (part.getType().equals("Date")) {
				// Formats the current time with the part's own pattern, so the value depends on
				// when the number is generated.
				sb.append(new SimpleDateFormat(part.getDateStyle()).format(new Date()));
			} else if (part.getType().equals(SerialNumberPartHome.TYPE_FIELD)) {
				sb.append(getFieldPartValue(sc, part, entity));
			} else if (part.getType().equals("Serial")) {
				// Only real generation consumes a counter value; the preview always shows 1.
				String serial = (entity == null) ? "1" : partDao.getNextSerial(dc, part.getId()) + "";
				// Left-pads with zeros to the serial length: length 4 and serial 7 give 0007,
				// while a longer serial such as 12345 is kept whole.
				if (serial.length() < part.getSerialLength()) {
					sb.append(StringUtil.repeat('0', part.getSerialLength() - serial.length()));
				}
				sb.append(serial);
			}
			sb.append(part.getSuffix());
		}
		return sb.toString();
	}

	/**
	 * Resolves a Field part against the entity. A plain field gives its own trimmed value. A
	 * single-entity field follows the stored related id and reads the chosen field of the related
	 * record through that unit's DAO. Empty or missing values become NULL, and a preview gives
	 * XXX.
	 */
	private String getFieldPartValue(ServiceContext sc, SerialNumberPartModel part, EntityModel entity) {
		if (entity == null) {
			return "XXX";
		}
		DaoContext dc = sc.getDaoContext();
		FieldModel field = FieldHome.getDao().getItem(dc, part.getFieldId());
		if (!field.isSingleEntityType()) {
			String value = entity.getString(field.getName());
			return StringUtil.isEmpty(value) ? "NULL" : value.trim();
		}

		UUID relateEntityId = entity.getUuid(field.getName());
		if (relateEntityId == null) {
			return "NULL";
		}
		FieldModel relateField = FieldHome.getDao().getItem(dc, part.getRelateFieldId());
		EntityDao<?> dao = Registry.getEntityDao(field.getEntityUnitId());
		Object value = dao.getFieldValue(dc, relateEntityId, relateField.getName());
		return StringUtil.isEmpty(value) ? "NULL" : value.toString().trim();
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_serialnumber").clear();
	}

	@Override
	public void update(ServiceContext sc, UUID entityId, SerialNumberModel entity) {
		super.update(sc, entityId, entity);
		CacheHome.getCache("qs_serialnumber").clear();
	}

}
