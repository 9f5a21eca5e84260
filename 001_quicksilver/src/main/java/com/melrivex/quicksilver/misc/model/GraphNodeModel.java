/*
 * Typed wrapper over an EntityModel record for one graph node. The constructors pass a Record,
 * ResultSet or JSON object to the base class, and the accessors read and write the FGraphId and
 * FContent keys.
 */
package com.melrivex.quicksilver.misc.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class GraphNodeModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public GraphNodeModel() {
	}

	public GraphNodeModel(Record r) {
		super(r);
	}

	public GraphNodeModel(ResultSet rs) {
		super(rs);
	}

	public GraphNodeModel(JSONObject json) {
		super(json);
	}

	public UUID getGraphId() {
		return this.getUuid("FGraphId");
	}

	public void setGraphId(UUID graphId) {
		this.put("FGraphId", graphId);
	}

	/**
	 * The getter and setter share the FContent key, so a value put through setContent is what this
	 * returns.
	 */
	public String getContent() {
		return this.getString("FContent");
	}

	public void setContent(String content) {
		this.put("FContent", content);
	}

}
