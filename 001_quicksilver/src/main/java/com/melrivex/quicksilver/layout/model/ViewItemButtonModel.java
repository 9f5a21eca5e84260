/*
 * Read-only view of one view-item button: its name, code, visibility and enable conditions, and
 * event handler, each stored as a string. Each constructor passes its source to EntityModel.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class ViewItemButtonModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public ViewItemButtonModel() {
		super();
	}

	public ViewItemButtonModel(Record r) {
		super(r);
	}

	public ViewItemButtonModel(ResultSet rs) {
		super(rs);
	}

	public ViewItemButtonModel(JSONObject json) {
		super(json);
	}
	
	public String getName() {
		return getString("FName");
	}
	
	public String getCode() {
		return getString("FCode");
	}
	
	/**
	 * Both conditions are returned as raw strings; nothing here parses or evaluates them.
	 */
	public String getVisibleCondition() {
		return getString("FVisibleCondition");
	}
	
	public String getEnableCondition() {
		return getString("FEnableCondition");
	}
	
	/**
	 * The handler is returned only as stored text; nothing in this class resolves or calls it.
	 */
	public String getEventHandler() {
		return getString("FEventHandler");
	}
}
