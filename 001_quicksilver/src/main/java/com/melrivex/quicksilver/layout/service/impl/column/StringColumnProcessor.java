package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;

import java.util.UUID;

/**
 * StringColumnProcessor
 */
public class StringColumnProcessor implements ColumnProcessor {
	/**
	 * Get HQL value text.
	 * 
	 * @param record
	 *            Record
	 * @param fieldName
	 *            field name
	 * @return HQL value text
	 */
	public String getText(Record record, String fieldName) {
		String value = record.getString(fieldName);
		// A 36-character string that parses as a UUID is quoted in the UUID's lower-case canonical
		// form. A parse failure falls through to the plain literal.
		if (value.length() == 36) {
			try {
				return "'" + UUID.fromString(value) + "'";
			} catch (Exception e) {
			}
		}
		// Single quotes are doubled, e.g. it's becomes 'it''s'.
		return "'" + StringUtil.replace(record.getString(fieldName), "'", "''")
				+ "'";
	}

	/**
	 * Get excel cell text.
	 * 
	 * @param record
	 *            Record
	 * @param fieldName
	 *            field name
	 * @return cell text
	 */
	public String getCellText(Record record, String fieldName) {
		// The cell gets the raw string without quotes or escaping.
		return record.getString(fieldName);
	}
}
