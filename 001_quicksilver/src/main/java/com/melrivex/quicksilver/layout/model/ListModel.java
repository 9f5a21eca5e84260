/*
 * Holds a list's settings: unit, name, default flag, paging flag, page id and platform, stored
 * under F-prefixed keys. Each constructor passes its source to EntityModel. Getters and setters
 * each work on one key, and the platform can only be read.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ListModel extends EntityModel {

	private static final long serialVersionUID = 2997978141539423346L;

	public ListModel() {
		super();
	}

	public ListModel(Record r) {
		super(r);
	}

	public ListModel(ResultSet rs) {
		super(rs);
	}

	public ListModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public boolean isDefault() {
		return getBoolean("FDefault");
	}

	public void setDefault(boolean isDefault) {
		put("FDefault", isDefault);
	}

	/**
	 * FMultiPage and FPageId are stored independently; nothing here requires a page id when the
	 * flag is set.
	 */
	public boolean isMultiPage() {
		return getBoolean("FMultiPage");
	}

	public void setMultiPage(boolean isMultiPage) {
		put("FMultiPage", isMultiPage);
	}

	public UUID getPageId() {
		return getUuid("FPageId");
	}

	public void setPageId(UUID pageId) {
		put("FPageId", pageId);
	}

	/**
	 * No setter exists here, so the platform comes only from the constructor's source.
	 */
	public String getPlatform() {
		return getString("FPlatform");
	}

}
