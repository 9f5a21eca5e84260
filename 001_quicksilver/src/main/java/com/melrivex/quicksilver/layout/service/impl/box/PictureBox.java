package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.PictureHome;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * PictureBox
 */
public class PictureBox extends BaseBox{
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
		JsonUtil.put(js, "control", "PictureBox");
		JsonUtil.put(js, "textField", field.getTextField());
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
		JsonUtil.put(js, "control", "PictureBox");
		JsonUtil.put(js, "textField", field.getTextField());
		// rowSpan is written only for spans other than 1. The list title never carries it.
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
		String textField = field.getTextField();
		UUID entityId = r.getUuid(fieldName);
		// The id key is always written, as null when no picture is set. The text key is written
		// only when an id exists.
		JsonUtil.put(js, fieldName, entityId);
		if (entityId != null) {
			// A text column already in the record is reused. Otherwise the picture name is fetched
			// by id through PictureHome's DAO, one query per call.
			if (r.containsKey(textField)) {
				JsonUtil.put(js, textField, r.getString(textField));
			} else {
				DaoContext dc = sc.getDaoContext();
				String entityName = PictureHome.getDao().getName(dc, entityId);
				JsonUtil.put(js, textField, entityName);
			}
		}
	}

	/**
	 * Get excel cell text.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param field
	 *            FieldModel
	 * @param record
	 *            Record
	 * @return excel cell text
	 */
	@Override
	public String getExcelCellText(ServiceContext sc, FieldModel field,
			Record record) {
		// Null or empty text becomes an empty cell.
		String text = record.getString(field.getTextField());
		return StringUtil.isEmpty(text) ? "" : text;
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
		// The value is read as a UUID and quoted in its standard hyphenated string form.
		return "'" + record.getUuid(field.getName()) + "'";
	}
}
