/*
 * Keeps unit conversion records that map fields of a source unit onto fields of a destination
 * unit, and uses them to build a new destination entity from a source record. Create, update and
 * delete first run the base entity service, then write or remove the mapping rows, then clear the
 * "qs_unitconvert" cache so later lookups see the change. getMappingListJson produces the grid
 * used to edit the mappings: two combo-box columns plus the current rows. getConvertItem walks the
 * destination unit's fields, copying mapped values from the source record and otherwise falling
 * back to a default entity.
 */
package com.melrivex.quicksilver.rule.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.UnitConvertHome;
import com.melrivex.quicksilver.rule.model.UnitConvertMappingModel;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;
import com.melrivex.quicksilver.rule.service.UnitConvertService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitConvertServiceImpl extends
		EntityServiceImpl<UnitConvertModel> implements UnitConvertService {

	public UnitConvertServiceImpl() {
		super(UnitConvertHome.UNIT_ID, UnitConvertModel.class);
	}

	@Override
	public JSONObject getMappingListJson(ServiceContext sc, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		UnitConvertModel ucm = entityId == null ? null : UnitConvertHome.getDao().getItem(dc, entityId);
		JSONArray title = new JSONArray();
		JSONObject field = new JSONObject();
		JsonUtil.put(field, "name", "FSrcFieldName");
		JsonUtil.put(field, "title", TextResourceHome.getText("Qs.UnitConvert.SrcField"));
		JsonUtil.put(field, "control", "ComboBox");
		JsonUtil.put(field, "selectOnly", true);
		JsonUtil.put(field, "required", true);
		JsonUtil.put(field, "width", 200);
		// The entityId check comes first because ucm is null when no id is given; without a known
		// source unit the column gets no "items" list.
		if(entityId!=null && ucm.getSrcUnitId()!=null) {
			JsonUtil.put(field, "items", getAvailableFieldsJson(sc, ucm.getSrcUnitId()));
		}
		title.put(field);
		field = new JSONObject();
		JsonUtil.put(field, "name", "FDestFieldName");
		JsonUtil.put(field, "title", TextResourceHome.getText("Qs.UnitConvert.DestField"));
		JsonUtil.put(field, "control", "ComboBox");
		JsonUtil.put(field, "selectOnly", true);
		JsonUtil.put(field, "required", true);
		JsonUtil.put(field, "width", 200);
		if(entityId!=null && ucm.getDestUnitId()!=null) {
			JsonUtil.put(field, "items", getAvailableFieldsJson(sc, ucm.getDestUnitId()));
		}
		title.put(field);

		// Each row uses the same keys as the column "name" values above, so the grid can match
		// cells to columns; with no entityId the grid starts empty.
		JSONArray data = new JSONArray();
		if(entityId!=null) {
			List<UnitConvertMappingModel> mappings = UnitConvertHome.getDao().getMappings(dc, entityId);
			for(UnitConvertMappingModel mapping : mappings) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "FSrcFieldName", mapping.getSrcFieldName());
				JsonUtil.put(item, "FDestFieldName", mapping.getDestFieldName());
				data.put(item);
			}
		}
		
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "title", title);
		JsonUtil.put(json, "data", data);
		return json;
	}

	/**
	 * Builds value/text pairs from the unit's local fields: the value is the field name, which is
	 * what a mapping stores, and the text is the display title.
	 */
	private JSONArray getAvailableFieldsJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray fields = new JSONArray();
		for(FieldModel field : FieldHome.getDao().getLocalItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			fields.put(item);
		}
		return fields;
	}

	@Override
	protected UUID doCreate(ServiceContext sc, UnitConvertModel entity) {
		// The base create runs first because it yields the id that the mapping rows are attached
		// to.
		UUID entityId = super.doCreate(sc, entity);
		setMappings(sc, entityId, entity);
		// The cache is cleared only after the mappings are written, so a read that refills it sees
		// the new rows.
		CacheHome.getCache("qs_unitconvert").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, UnitConvertModel entity) {
		super.doUpdate(sc, entityId, entity);
		setMappings(sc, entityId, entity);
		CacheHome.getCache("qs_unitconvert").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		DaoContext dc = sc.getDaoContext();
		// Mapping rows are removed by the conversion id after the base delete, since they are kept
		// apart from the main record.
		UnitConvertHome.getDao().deleteMappings(dc, entityId);
		CacheHome.getCache("qs_unitconvert").clear();
	}

	/**
	 * Reads the "mappings" value sent with the entity; when it is absent the stored mappings are
	 * left as they are. When present, it must be a JSONArray, or the cast fails.
	 */
	private void setMappings(ServiceContext sc, UUID entityId, UnitConvertModel entity) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = (JSONArray)entity.get("mappings");
		if(json!=null) {
			UnitConvertMappingModel[] mappings = JsonUtil.toObjectArray(json, UnitConvertMappingModel.class);
			UnitConvertHome.getDao().setMappings(dc, entityId, mappings);
		}
	}

	/**
	 * Finds the conversion record for the source and destination unit pair, then delegates to the
	 * id-based overload.
	 */
	@Override
	public <T extends EntityModel> T getConvertItem(ServiceContext sc,
			UUID srcUnitId, UUID destUnitId, T defaultEntity, Record srcEntity) {
		DaoContext dc = sc.getDaoContext();
		UnitConvertModel ucm = UnitConvertHome.getDao().getItemByUnitId(dc, srcUnitId, destUnitId);
		return getConvertItem(sc, ucm.getId(), defaultEntity, srcEntity);
	}

	@Override
	public <T extends EntityModel> T getConvertItem(ServiceContext sc,
			UUID convertId, T defaultEntity, Record srcEntity) {
		DaoContext dc = sc.getDaoContext();
		UnitConvertModel ucm = UnitConvertHome.getDao().getItem(dc, convertId);
		UUID srcUnitId = ucm.getSrcUnitId();
		UUID destUnitId = ucm.getDestUnitId();
		
		// The new entity is created by reflection from the model class registered for the
		// destination unit; the unchecked cast relies on the caller's T matching that class.
		@SuppressWarnings("unchecked")
		T entity = (T)ReflectUtil.newInstance(Registry.getEntityDao(destUnitId).getModelClass());
		String keyField = UnitHome.getDao().getItem(dc, destUnitId).getKeyField();
		
		Map<String, FieldModel> srcFieldMap = FieldHome.getDao().getFieldMap(dc, srcUnitId);
		// convertMap is keyed by destination field name and gives the source field name to read.
		Map<String, String> convertMap = UnitConvertHome.getDao().getFieldMap(dc, convertId);

		List<FieldModel> destFields = FieldHome.getDao().getItems(dc, destUnitId);
		for(FieldModel destField : destFields) {
			String destFieldName = destField.getName();
			// The destination key field is skipped, so the new entity never takes a key from the
			// source record or from the default entity.
			if(destFieldName.equals(keyField)) {
				continue;
			} else if(convertMap.containsKey(destFieldName)) {
				String srcFieldName = convertMap.get(destFieldName);
				FieldModel srcField = srcFieldMap.get(srcFieldName);
				// A mapped field takes the source value. If it is a single-entity field, its text
				// field is also filled from the source field's text field, and the same is done
				// for local text.
				entity.put(destFieldName, srcEntity.get(srcFieldName));
				if(destField.isSingleEntityType()) {
					entity.put(destField.getTextField(), srcEntity.get(srcField.getTextField()));
				}
				if(destField.supportLocalText()) {
					entity.put(destField.getLocalTextField(), srcEntity.get(srcField.getLocalTextField()));
				}
			} else {
				// An unmapped field is filled only for keys that defaultEntity actually holds, so
				// a field found in neither map stays unset on the returned entity.
				if(defaultEntity.containsKey(destFieldName)) {
					entity.put(destFieldName, defaultEntity.get(destFieldName));
				}
				if(destField.isSingleEntityType() && defaultEntity.containsKey(destField.getTextField())) {
					entity.put(destField.getTextField(), defaultEntity.get(destField.getTextField()));
				}
				if(destField.supportLocalText() && defaultEntity.containsKey(destField.getLocalTextField())) {
					entity.put(destField.getLocalTextField(), defaultEntity.get(destField.getLocalTextField()));
				}
			}
		}
		
		return entity;
	}

}
