package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * TimestampColumnProcessor
 */
public class TimestampColumnProcessor implements ColumnProcessor {
	/**
	 * One shared formatter with seconds precision and a 24-hour clock, used by both methods.
	 */
	private static final DateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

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
		// Gives timestamp('yyyy-MM-dd HH:mm:ss') for HQL. The cell text is the same without the
		// wrapper.
		return "timestamp('" + getCellText(record, fieldName) + "')";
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
		synchronized (format) {
			return format.format(record.getDate(fieldName));
		}
	}
}
