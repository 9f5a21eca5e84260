/*
 * Builds an insert into one unit's table from a Record, taking the table and key column from the
 * unit in the constructor. setFields fills default values, then walks the unit's local fields: the
 * key only sets the key value, other fields present in data become columns, and i18n,
 * multi-entity-box and multi-check values are also gathered into maps keyed by field id, which the
 * getters expose.
 */
package com.melrivex.quicksilver.base.builder;

import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EntityInsertBuilder extends SingleUuidKeyInsertBuilder {
	private DaoContext dc = null;
	private UUID unitId = null;
	
	/**
	 * Each map stays empty until setFields runs.
	 */
	private Map<UUID, String> i18nValues = new HashMap<UUID, String>();
	private Map<UUID, String[]> mcbValues = new HashMap<UUID, String[]>();
	private Map<UUID, UUID[]> mebValues = new HashMap<UUID, UUID[]>();
	
	public EntityInsertBuilder(DaoContext dc, UUID unitId) {
		this.dc = dc;
		this.unitId = unitId;
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		super.setTable(unit.getTable());
		super.setKeyName(unit.getKeyField());
	}
	
	public void setFields(Record data) {
		// Runs before the loop, so any defaults it writes into data are seen by the containsKey
		// checks; it uses the thread's ServiceContext, not dc.
		FieldUtil.fillDefaultValues(ServiceContext.getThreadInstance(), unitId, data);
		String keyField = super.getKeyName();
		for(FieldModel field : FieldHome.getDao().getLocalItems(dc, unitId)) {
			String fieldName = field.getName();
			// The key is never added as a plain column; setKeyValue is called only when data holds
			// a non-null UUID for it.
			if (fieldName.equals(keyField)) {
				if (data.getUuid(fieldName) != null) {
					super.setKeyValue(data.getUuid(fieldName));
				}
			} else if (data.containsKey(fieldName)) {
				int sqlType = FieldType.toSqlType(field);
				Object fieldValue = data.get(fieldName);
				super.setField(fieldName, sqlType, fieldValue);
				
				// The value is cast to String, and it is still written to the column itself.
				if (field.supportI18n()) {
					i18nValues.put(field.getId(), (String)fieldValue);
				}
				// Empty values enter neither map, and a field of both kinds lands only in the
				// first. Example: "x,y" in a multi-check field gives {"x", "y"}.
				if (field.isMultiEntityBox() && (!StringUtil.isEmpty(fieldValue))) {
					UUID[] uuids = StringUtil.splitUuid(fieldValue.toString(), "|");
					mebValues.put(field.getId(), uuids);
				}else if (field.isMultiCheck() && (!StringUtil.isEmpty(fieldValue))) {
					String[] array = StringUtil.split(fieldValue.toString(), ",");
					mcbValues.put(field.getId(), array);
				}
			}
			// Checked for every local field, even ones absent from data; the text comes from the
			// text field when data has it, otherwise from the local text field.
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
