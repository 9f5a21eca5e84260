/*
 * Returns the resource text in single quotes, without escaping.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

public class TextWithSingleQuote extends Text {
	public Object invoke(Object[] parameters) {
		return "'" + super.invoke(parameters) + "'";
	}

}
