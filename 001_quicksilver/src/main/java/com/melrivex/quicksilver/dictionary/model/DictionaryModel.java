/*
 * Read-only view of a dictionary header row, built by the base entity model from a record, result
 * set or JSON object and read through typed getters.
 */
package com.melrivex.quicksilver.dictionary.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class DictionaryModel extends EntityModel {
	private static final long serialVersionUID = -8304836658822195728L;
	
	public DictionaryModel() {
		super();
	}
	
	public DictionaryModel(Record r) {
		super(r);
	}
	
	public DictionaryModel(ResultSet rs) {
		super(rs);
	}
	
	public DictionaryModel(JSONObject json) {
		super(json);
	}
	
	public String getName() {
		return getString("FName");
	}
	
	public boolean isBuiltin() {
		return getBoolean("FBuiltin");
	}
	
	/**
	 * When true, the combo JSON built by DictionaryServiceImpl carries only each item's text, with
	 * no separate value or disabled flag.
	 */
	public boolean isTextAsValue() {
		return getBoolean("FTextAsValue");
	}
	
	public UUID getParentId() {
		return getUuid("FParentId");
	}
	
}
