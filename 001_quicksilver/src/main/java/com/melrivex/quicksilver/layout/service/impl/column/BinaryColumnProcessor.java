package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.HexUtil;

import java.util.UUID;

/**
 * BinaryColumnProcessor
 */
public class BinaryColumnProcessor implements ColumnProcessor {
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
		Object object = record.get(fieldName);
		// A null value maps to null. Only UUID values are rendered, and any other type throws.
		if (object == null) {
			return null;
		} else if (object instanceof UUID) {
			return ((UUID) object).toString();
		} else if (object instanceof byte[]) {
			// bytes as a hex literal, e.g. x'0a1b'
			return "x'" + HexUtil.toHexString((byte[]) object) + "'";
		} else {
			throw new RuntimeException("binary type not supported.");
		}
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
		Object object = record.get(fieldName);
		// bytes show as hex digits without the literal's x'...'
		if (object instanceof byte[]) {
			return HexUtil.toHexString((byte[]) object);
		}
		// The cell shows the same bare UUID text as the HQL value, without quotes.
		return getText(record, fieldName);
	}
}