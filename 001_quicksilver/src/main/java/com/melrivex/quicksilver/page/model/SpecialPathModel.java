/*
 * Entity pairing a path with a key and a value, where FMatchMode decides whether the path is
 * compared as plain text or as a regular expression.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class SpecialPathModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public SpecialPathModel() {
	}

	public SpecialPathModel(Record r) {
		super(r);
	}

	public SpecialPathModel(ResultSet rs) {
		super(rs);
	}

	public SpecialPathModel(JSONObject json) {
		super(json);
	}

	public String getMatchMode() {
		return this.getString("FMatchMode");
	}

	/**
	 * Both mode tests are exact, case-sensitive string comparisons. A null or unrecognised mode
	 * makes isPlainText and isRegularExpression both false, so callers need a path for that case.
	 */
	public boolean isPlainText() {
		return "PlainText".equals(this.getMatchMode());
	}

	public boolean isRegularExpression() {
		return "RegularExpression".equals(this.getMatchMode());
	}

	public String getPath() {
		return this.getString("FPath");
	}

	public String getKey() {
		return this.getString("FKey");
	}

	public String getValue() {
		return this.getString("FValue");
	}

}
