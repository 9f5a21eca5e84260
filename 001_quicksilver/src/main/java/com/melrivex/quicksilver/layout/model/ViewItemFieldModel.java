/*
 * Read-only view of one field shown inside a view item: the item's id, the field name, a colour
 * and a font size. Each constructor passes its source to EntityModel.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ViewItemFieldModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public ViewItemFieldModel() {
		super();
	}

	public ViewItemFieldModel(Record r) {
		super(r);
	}

	public ViewItemFieldModel(ResultSet rs) {
		super(rs);
	}

	public ViewItemFieldModel(JSONObject json) {
		super(json);
	}
	
	/**
	 * The parent view item's id. It pairs with getFieldName to say which field of which item this
	 * entry shows.
	 */
	public UUID getViewItemId() {
		return getUuid("FViewItemId");
	}
	
	public String getFieldName() {
		return getString("FFieldName");
	}
	
	public String getColor() {
		return getString("FColor");
	}
	
	/**
	 * Read as a string here, unlike the int font sizes in ViewItemModel, so no number conversion
	 * happens on this value.
	 */
	public String getFontSize() {
		return getString("FFontSize");
	}
}
