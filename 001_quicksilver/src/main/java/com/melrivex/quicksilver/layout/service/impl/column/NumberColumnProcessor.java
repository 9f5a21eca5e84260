package com.melrivex.quicksilver.layout.service.impl.column;

import com.melrivex.common.advanced.db.dataset.Record;

/**
 * NumberColumnProcessor
 */
public class NumberColumnProcessor implements ColumnProcessor {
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
		// get object value
		Object object = record.get(fieldName);
		// Booleans become 1 or 0. Everything else is normalized from its string form.
		if (object instanceof Boolean) {
			// is a boolean value
			return ((Boolean) object) ? "1" : "0";
		} else {
			// is a number value, process the full string
			return getText(record.getString(fieldName));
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
		return getText(record, fieldName);
	}

	/**
	 * Get HQL text for a string
	 * 
	 * @param value
	 *            full string
	 * @return HQL text
	 */
	public static String getText(String value) {
		// check if it starts with '.' or '-.'
		int dotIndex = value.indexOf(".");
		// A missing leading zero is added: ".5" becomes "0.5" and "-.25" becomes "-0.25". dotIndex
		// is moved to match the new position.
		if (dotIndex == 0) {
			value = "0" + value;
			dotIndex = 1;
		} else if (dotIndex == 1 && value.charAt(0) == '-') {
			value = "-0" + value.substring(1);
			dotIndex = 2;
		}

		// Trailing zeros are stripped only when there is a dot, so "100" stays "100".
		if (dotIndex != -1) {
			// check if it ends with '0', if so, remove all '0' after dot
			int endIndex = value.length();
			// The loop stops at the dot at the latest, since the dot is not '0'.
			while (value.charAt(endIndex - 1) == '0') {
				endIndex--;
			}
			if (endIndex != value.length()) {
				// If only the dot remains after the digits, it is dropped too: "1.500" gives "1.5"
				// and "10.0" gives "10".
				value = value
						.substring(0, endIndex == dotIndex + 1 ? dotIndex
								: endIndex);
			}
		}
		return value;
	}
}
