/*
 * Read-only view of a mobile homepage item row. It exposes the name, icon, page id, function name
 * and arguments string straight from the record's columns, and can be built empty or from another
 * record, a result set row or a JSON object.
 */
package com.melrivex.quicksilver.homepage.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class MobileHomepageItemModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public MobileHomepageItemModel() {
		super();
	}

	public MobileHomepageItemModel(Record r) {
		super(r);
	}

	public MobileHomepageItemModel(ResultSet rs) {
		super(rs);
	}

	public MobileHomepageItemModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public String getIcon() {
		return getString("FIcon");
	}

	public UUID getPageId() {
		return getUuid("FPageId");
	}

	public String getFunctionName() {
		return getString("FFunctionName");
	}

	public String getArguments() {
		return getString("FArguments");
	}
}
