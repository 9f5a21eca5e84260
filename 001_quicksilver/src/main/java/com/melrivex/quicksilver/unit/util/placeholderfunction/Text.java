/*
 * Placeholder function returning the TextResourceHome text for one string code; registered as text
 * and qs.i18n.text, and the base for the quoting variants.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.quicksilver.i18n.TextResourceHome;

public class Text implements PlaceHolderFunction{
	public Object invoke(Object[] parameters) {
		if(parameters.length != 1)
			throw new RuntimeException("PlaceHolder function 'text'/'qtext'/'stext' should have 1 parameter.");
		if(!(parameters[0] instanceof String))
			throw new RuntimeException("The parameter of 'text'/'qtext'/'stext' should be string.");
		String code = (String)parameters[0];
		return TextResourceHome.getText(code);
	}
}
