/*
 * Carries the drawing settings of the graph homepage: node width and height, line width and
 * colour, and a background image. Each is kept in the underlying record under its column name, and
 * the DAO copies these values field by field into its insert.
 */
package com.melrivex.quicksilver.homepage.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class GraphHomepageModel extends EntityModel {
	private static final long serialVersionUID = -771863898018303851L;

	public GraphHomepageModel() {
		super();
	}

	public GraphHomepageModel(Record r) {
		super(r);
	}

	public GraphHomepageModel(ResultSet rs) {
		super(rs);
	}

	public GraphHomepageModel(JSONObject json) {
		super(json);
	}

	public int getNodeWidth() {
		return getInt("FNodeWidth");
	}

	public void setNodeWidth(int nodeWidth) {
		put("FNodeWidth", nodeWidth);
	}

	public int getNodeHeight() {
		return getInt("FNodeHeight");
	}

	public void setNodeHeight(int nodeHeight) {
		put("FNodeHeight", nodeHeight);
	}

	public int getLineWidth() {
		return getInt("FLineWidth");
	}

	public void setLineWidth(int lineWidth) {
		put("FLineWidth", lineWidth);
	}

	/**
	 * The colour is stored as given; no format is checked here.
	 */
	public String getLineColor() {
		return getString("FLineColor");
	}

	public void setLineColor(String lineColor) {
		put("FLineColor", lineColor);
	}

	public String getBackgroundImage() {
		return getString("FBackgroundImage");
	}

	public void setBackgroundImage(String backgroundImage) {
		put("FBackgroundImage", backgroundImage);
	}
}
