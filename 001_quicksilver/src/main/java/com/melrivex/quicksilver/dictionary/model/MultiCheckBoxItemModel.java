package com.melrivex.quicksilver.dictionary.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 多选框选项
 * <p>
 * One check box of a multi check box bound to a dictionary: the value stored when it is checked,
 * the text shown, and whether it is disabled (the dictionary item is not enabled).
 */
public class MultiCheckBoxItemModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public MultiCheckBoxItemModel() {
		super();
	}

	public MultiCheckBoxItemModel(Record r) {
		super(r);
	}

	public MultiCheckBoxItemModel(ResultSet rs) {
		super(rs);
	}

	public MultiCheckBoxItemModel(JSONObject json) {
		super(json);
	}

	public MultiCheckBoxItemModel(String value, String text, boolean disabled) {
		super();
		put("FValue", value);
		put("FText", text);
		put("FDisabled", disabled);
	}

	/**
	 * The value stored when the box is checked (the item text for text-as-value dictionaries).
	 */
	public String getValue() {
		return getString("FValue");
	}

	public String getText() {
		return getString("FText");
	}

	public boolean isDisabled() {
		return getBoolean("FDisabled");
	}

}
