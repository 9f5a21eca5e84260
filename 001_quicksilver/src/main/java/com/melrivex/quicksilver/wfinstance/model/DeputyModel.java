/*
 * An EntityModel subtype with no fields or accessors of its own; each constructor passes its
 * Record, ResultSet or JSON source straight to EntityModel.
 */
package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class DeputyModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public DeputyModel() {
		
	}
	
	public DeputyModel(Record r) {
		super(r);
	}
	
	public DeputyModel(ResultSet rs) {
		super(rs);
	}

	public DeputyModel(JSONObject json) {
		super(json);
	}
	
}
