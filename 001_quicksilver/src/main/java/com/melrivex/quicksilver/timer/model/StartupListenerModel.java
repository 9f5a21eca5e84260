package com.melrivex.quicksilver.timer.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * System startup listener model.
 */
public class StartupListenerModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public StartupListenerModel() {
	}

	public StartupListenerModel(Record r) {
		super(r);
	}

	public StartupListenerModel(ResultSet rs) {
		super(rs);
	}

	public StartupListenerModel(JSONObject json) {
		super(json);
	}

	/**
	 * Gets class name.
	 * 
	 * @return the class name
	 */
	public String getClassName() {
		// Fully qualified class name that initialize() instantiates by reflection and runs as a
		// StartupListener.
		return getString("FClassName");
	}

	/**
	 * Gets index.
	 * 
	 * @return the index
	 */
	public int getIndex() {
		return getInt("FIndex");
	}

}
