package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * DateColumnProcessor
 */
public class DateColumnProcessor implements ColumnProcessor {
	/**
	 * One shared formatter with a zero-padded year-month-day pattern, used by both methods.
	 */
	private static final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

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
		// The cell text is wrapped for HQL, giving the form date('yyyy-MM-dd').
		return "date('" + getCellText(record, fieldName) + "')";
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
