/*
 * Wraps one serial number definition row, built from a record, a result set, JSON or empty, and
 * exposes its owning unit and field ids read from the FUnitId and FFieldId columns.
 */
package com.melrivex.quicksilver.serialnumber.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class SerialNumberModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public SerialNumberModel() {
		super();
	}

	public SerialNumberModel(Record r) {
		super(r);
	}

	public SerialNumberModel(ResultSet rs) {
		super(rs);
	}

	public SerialNumberModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public UUID getFieldId() {
		return getUuid("FFieldId");
	}

}
