/*
 * Placeholder function with no arguments that returns a new Date for the current moment.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import java.util.Date;

public class Now implements PlaceHolderFunction{
	public Object invoke(Object[] parameters) {
		if(parameters.length != 0)
			throw new RuntimeException("PlaceHolder function 'now' should not have parameter.");
		return new Date();
	}

}
