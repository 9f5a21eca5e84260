/*
 * Read-only view of one view item's layout settings: unit, type, field arrangement, title text,
 * field and style, column and record counts, font sizes, margin, line breaking, HTML field,
 * relation, handler class, anchor and collapse flags. Each constructor passes its source to
 * EntityModel. Every getter reads one key through the inherited typed getters and does no further
 * work.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ViewItemModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public ViewItemModel() {
		super();
	}

	public ViewItemModel(Record r) {
		super(r);
	}

	public ViewItemModel(ResultSet rs) {
		super(rs);
	}

	public ViewItemModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}
	
	public String getType() {
		return getString("FType");
	}
	
	public String getFieldArrangeType() {
		return getString("FFieldArrangeType");
	}
	
	/**
	 * FTitleType is returned as stored; choosing between FTitleText and FTitleField by this type
	 * is left to callers.
	 */
	public String getTitleType() {
		return getString("FTitleType");
	}
	
	public String getTitleText() {
		return getString("FTitleText");
	}
	
	public String getTitleField() {
		return getString("FTitleField");
	}
	
	public String getTitleColor() {
		return getString("FTitleColor");
	}
	
	/**
	 * The column count, font sizes, margin and record count are read with getInt, with no range
	 * check here, so a zero or negative value is passed through as stored.
	 */
	public int getColumnCount() {
		return getInt("FColumnCount");
	}
	
	public int getTitleFontSize() {
		return getInt("FTitleFontSize");
	}

	public int getContentFontSize() {
		return getInt("FContentFontSize");
	}

	public int getMarginTop() {
		return getInt("FMarginTop");
	}

	/**
	 * Read as a string, not a boolean, so callers compare its text themselves.
	 */
	public String getBreakLine() {
		return getString("FBreakLine");
	}

	public String getHtmlField() {
		return getString("FHtmlField");
	}

	public UUID getRelationId() {
		return getUuid("FRelationId");
	}

	public int getRecordCount() {
		return getInt("FRecordCount");
	}

	/**
	 * Only the class name text is returned; this class does not load or create it.
	 */
	public String getHandlerClassName() {
		return getString("FHandlerClassName");
	}

	/**
	 * The key is FIsAnchor, not FAnchor.
	 */
	public boolean isAnchor() {
		return getBoolean("FIsAnchor");
	}

	public boolean isCollapsed() {
		return getBoolean("FCollapsed");
	}
}
