/*
 * Read-only view of one dictionary entry. The base entity model builds it empty or from a record,
 * a JDBC result set or a JSON object, and typed getters read the FValue, FText, FEnabled,
 * FDictionaryId and FIndex columns.
 */
package com.melrivex.quicksilver.dictionary.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class DictionaryItemModel extends EntityModel {
	private static final long serialVersionUID = -1589654913602954172L;
	
	public DictionaryItemModel() {
		super();
	}
	
	public DictionaryItemModel(Record r) {
		super(r);
	}
	
	public DictionaryItemModel(ResultSet rs) {
		super(rs);
	}
	
	public DictionaryItemModel(JSONObject json) {
		super(json);
	}
	
	public String getValue() {
		return getString("FValue");
	}
	
	public String getText() {
		return getString("FText");
	}
	
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}
	
	public UUID getDictionaryId() {
		return getUuid("FDictionaryId");
	}
	
	public int getIndex() {
		return getInt("FIndex");
	}
	
}
