/*
 * Read-only view over a Record's FFormId, FFieldGroupId and FFieldName values. It extends Record
 * directly, not an entity base. The constructors pass their source to Record and no setters exist,
 * so every value comes from that source.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class FormFieldModel extends Record {

	private static final long serialVersionUID = 1L;

	public FormFieldModel() {
		super();
	}

	public FormFieldModel(Record r) {
		super(r);
	}

	public FormFieldModel(ResultSet rs) {
		super(rs);
	}

	public FormFieldModel(JSONObject json) {
		super(json);
	}

	public UUID getFormId() {
		return getUuid("FFormId");
	}

	public UUID getFieldGroupId() {
		return getUuid("FFieldGroupId");
	}

	public String getFieldName() {
		return getString("FFieldName");
	}

}
