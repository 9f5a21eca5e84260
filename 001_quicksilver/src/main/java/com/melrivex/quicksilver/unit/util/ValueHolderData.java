/*
 * Wraps a value and lazily caches two string forms: plain text via FieldUtil.toText when a field
 * type is set or Cast.toString otherwise, and JSON text as the escaped plain text in double
 * quotes, or null.
 */
package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.StringUtil;

public class ValueHolderData implements PlaceHolder{
	private Object value;
	private String text;
	private String jsonText;
	private String fieldType;

	public ValueHolderData(Object value) {
		this.value = value;
	}

	public ValueHolderData(Object value, String fieldType) {
		this.value = value;
		this.fieldType = fieldType;
	}

	public Object getValue() {
		return value;
	}

	public String getText(boolean isForJson) {
		if(isForJson) {
			// The JSON form is derived from the cached plain form, so both share one conversion.
			if(jsonText==null)
				if(value==null)
					jsonText = "null";
				else
					jsonText = '"' + StringUtil.escapeJs(getText(false)) + '"';
			return jsonText;
		}
		if(text == null)
			if(fieldType == null)
				text = Cast.toString(value);
			else
				text = FieldUtil.toText(value, fieldType);
		return text;
	}

	public String getFieldType() {
		return fieldType;
	}
}
