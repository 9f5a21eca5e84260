/*
 * Entity that ties a script URL to a page, with an index column. One constructor builds a new row
 * from its three values; the others copy an existing Record, ResultSet or JSON object.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ScriptModel extends EntityModel {

	private static final long serialVersionUID = -4083657018133190687L;

	public ScriptModel() {
	}

	public ScriptModel(Record r) {
		super(r);
	}

	public ScriptModel(ResultSet rs) {
		super(rs);
	}

	public ScriptModel(JSONObject json) {
		super(json);
	}

	/**
	 * Sets only the page id, URL and index; the index has no getter in this class.
	 */
	public ScriptModel(UUID pageId, String url, int index) {
		this.put("FPageId", pageId);
		this.put("FUrl", url);
		this.put("FIndex", index);
	}

	public String getUrl() {
		return this.getString("FUrl");
	}

	public UUID getPageId() {
		return this.getUuid("FPageId");
	}

}
