/*
 * Builds an update by UUID key on one unit's table, and getSql ANDs the unit's filter SQL when
 * present. setFields touches only fields present in data, never the key. In a non-default
 * language, i18n fields go to a side map instead of their column. Multi-entity-box and multi-check
 * values are split into maps keyed by field id, and an empty value is stored as a null entry.
 */
package com.melrivex.quicksilver.base.builder;

import com.melrivex.common.advanced.db.builder.SingleUuidKeyUpdateBuilder;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EntityUpdateBuilder extends SingleUuidKeyUpdateBuilder {
	private DaoContext dc = null;
	private UnitModel unit = null;
	
	private Map<UUID, String> i18nValues = new HashMap<UUID, String>();
	private Map<UUID, String[]> mcbValues = new HashMap<UUID, String[]>();
	private Map<UUID, UUID[]> mebValues = new HashMap<UUID, UUID[]>();
	
	public EntityUpdateBuilder(DaoContext dc, UUID unitId, UUID keyValue) {
		this.dc = dc;
		this.unit = UnitHome.getDao().getItem(dc, unitId);
		super.setTable(unit.getTable());
		super.setKey(unit.getKeyField(), 1048576, keyValue);
	}
	
	public void setFields(Record data) {
		String keyField = unit.getKeyField();
		// When the context language is not the default code, i18n fields skip their column and are
		// collected in i18nValues instead.
		boolean isDefaultLanguage = dc.getLanguage().equals(LanguageHome.getDao().getDefaultCode());
		for(FieldModel field : FieldHome.getDao().getLocalItems(dc, unit.getId())) {
			String fieldName = field.getName();
			// Nothing is set for fields absent from data, so they keep their stored values.
			if (data.containsKey(fieldName) && (!fieldName.equals(keyField))) {
				int sqlType = FieldType.toSqlType(field);
				Object fieldValue = data.get(fieldName);
				if (field.supportI18n() && (!isDefaultLanguage)) {
					i18nValues.put(field.getId(), (String)fieldValue);
				} else {
					super.setField(fieldName, sqlType, fieldValue);
				}
				
				// Unlike insert, an empty value still records the field id with null, so a
				// present-but-empty field differs from an absent one; non-empty values are cast to
				// String and split, e.g. "x,y" into {"x", "y"}.
				if (field.isMultiEntityBox()) {
					if (StringUtil.isEmpty(fieldValue)) {
						mebValues.put(field.getId(), null);
					} else {
						UUID[] uuids = StringUtil.splitUuid((String)fieldValue, "|");
						mebValues.put(field.getId(), uuids);
					}
				} else if (field.isMultiCheck()) {
					if (StringUtil.isEmpty(fieldValue)) {
						mcbValues.put(field.getId(), null);
					} else {
						String[] array = StringUtil.split((String)fieldValue, ",");
						mcbValues.put(field.getId(), array);
					}
				}
				// Set only for fields present in data; the text comes from the text field if data
				// has it, else the local text field, and is cut to field size for multi-entity
				// boxes.
				if (field.supportLocalText()) {
					String textField = field.getTextField();
					String localTextField = field.getLocalTextField();
					String entityName = data.getString(data.containsKey(textField)? textField: localTextField);
					if (field.isMultiEntityBox()) {
						entityName = StringUtil.trunc(entityName, field.getSize());
					}
					super.setField(field.getLocalTextField(), Types.VARCHAR, entityName);
				}
			}
		}
	}

	@Override
	public String getSql() {
		String sql = super.getSql();
		// Appended after the key condition, so a row outside the unit filter is not updated even
		// when its key matches.
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		return sql;
	}
	
	/**
	 * Returns the map itself, not a copy.
	 */
	public Map<UUID, String> getI18nValues() {
		return i18nValues;
	}
	public boolean hasI18nValues() {
		return ! i18nValues.isEmpty();
	}
	
	public Map<UUID, UUID[]> getMultiEntityBoxValues() {
		return mebValues;
	}
	public boolean hasMultiEntityBoxValues() {
		return ! mebValues.isEmpty();
	}
	
	public Map<UUID, String[]> getMultiCheckBoxValues() {
		return mcbValues;
	}
	public boolean hasMultiCheckBoxValues() {
		return ! mcbValues.isEmpty();
	}
}
