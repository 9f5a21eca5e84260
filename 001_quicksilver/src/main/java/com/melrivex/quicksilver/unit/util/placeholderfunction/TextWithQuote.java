/*
 * Returns the resource text in double quotes, escaping each embedded double quote with a
 * backslash.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.StringUtil;

public class TextWithQuote extends Text{
	public Object invoke(Object[] parameters) {
		String text = (String)super.invoke(parameters);
		return '"' + StringUtil.replace(text, "\"", "\\\"") + '"';
	}
}
