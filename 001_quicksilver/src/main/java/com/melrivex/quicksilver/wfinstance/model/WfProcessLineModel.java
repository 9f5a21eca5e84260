/*
 * A read-only view of a row's FCode and FFrom text columns over EntityModel; with no setters,
 * values come only from the Record, ResultSet or JSON it was built from.
 */
package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class WfProcessLineModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public WfProcessLineModel() {
		
	}
	
	public WfProcessLineModel(Record r) {
		super(r);
	}
	
	public WfProcessLineModel(ResultSet rs) {
		super(rs);
	}

	public WfProcessLineModel(JSONObject json) {
		super(json);
	}

	public String getCode() {
		return this.getString("FCode");
	}

	public String getFrom() {
		return this.getString("FFrom");
	}
	
}
