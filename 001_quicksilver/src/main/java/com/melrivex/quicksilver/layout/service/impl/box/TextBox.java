package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

/**
 * TextBox
 */
public class TextBox extends BaseBox {
	/**
	 * Fill title json for list page.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 */
	@Override
	public void fillListTitleJson(ServiceContext sc, JSONObject js,
			FieldModel field) {
		JsonUtil.put(js, "control", "TextBox");
		JsonUtil.put(js, "maxLength", field.getSize());
	}

	/**
	 * Fill title json for create/edit/view page.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 */
	@Override
	public void fillFormTitleJson(ServiceContext sc, JSONObject js,
			FieldModel field) {
		JsonUtil.put(js, "control", "TextBox");
		// Form titles add rowSpan only when it differs from 1. List titles send just control and
		// maxLength.
		JsonUtil.put(js, "maxLength", field.getSize());
		if(field.getRowSpan()!=1) {
			JsonUtil.put(js, "rowSpan", field.getRowSpan());
		}
	}

	/**
	 * Fill data json.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 * @param r
	 *            Record
	 * @param isEdit
	 *            whether this is for create or edit page
	 */
	@Override
	public void fillDataJson(ServiceContext sc, JSONObject js,
			FieldModel field, Record r, boolean isEdit) {
		String fieldName = field.getName();
		// The raw string is sent as is. The edit flag does not change the output.
		JsonUtil.put(js, fieldName, r.getString(fieldName));
	}

	/**
	 * Get sql export text for a not null value.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param field
	 *            FieldModel
	 * @param record
	 *            Record
	 * @return sql export text
	 */
	@Override
	public String getSqlExportTextForNotNullValue(ServiceContext sc,
			FieldModel field, Record record) {
		// Single quotes are doubled to keep the literal intact, e.g. it's becomes 'it''s'.
		return "'"
				+ StringUtil.replace(record.getString(field.getName()), "'",
						"''") + "'";
	}
}
