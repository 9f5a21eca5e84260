/*
 * Wraps one part of a serial number definition; each getter reads one named column from the
 * underlying entity, and setIndex writes the FIndex position the DAO assigns on insert. The type
 * column decides which of fixed text, date style, field ids or serial length the service uses.
 */
package com.melrivex.quicksilver.serialnumber.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class SerialNumberPartModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public SerialNumberPartModel() {
		super();
	}

	public SerialNumberPartModel(Record r) {
		super(r);
	}

	public SerialNumberPartModel(ResultSet rs) {
		super(rs);
	}

	public SerialNumberPartModel(JSONObject json) {
		super(json);
	}

	public UUID getSerialNumberId() {
		return getUuid("FSerialNumberId");
	}

	/**
	 * Padding width for Serial parts; validation rejects values above 20.
	 */
	public int getSerialLength() {
		return getInt("FSerialLength");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

	public String getType() {
		return getString("FType");
	}

	public String getFixedText() {
		return getString("FFixedText");
	}

	public String getSuffix() {
		return getString("FSuffix");
	}

	public String getDateStyle() {
		return getString("FDateStyle");
	}

	public UUID getFieldId() {
		return getUuid("FFieldId");
	}

	public UUID getRelateFieldId() {
		return getUuid("FRelateFieldId");
	}

}
