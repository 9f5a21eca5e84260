package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;

/**
 * <p>
 * ColumnProcessor.Get results of Excel export by field value type.
 */
public interface ColumnProcessor {
	/**
	 * Get HQL value text.
	 * 
	 * @param record
	 *            Record
	 * @param fieldName
	 *            field name
	 * @return HQL value text
	 */
	public abstract String getText(Record record, String fieldName);

	/**
	 * Get excel cell text.
	 * 
	 * @param record
	 *            Record
	 * @param fieldName
	 *            field name
	 * @return cell text
	 */
	public abstract String getCellText(Record record, String fieldName);
}
