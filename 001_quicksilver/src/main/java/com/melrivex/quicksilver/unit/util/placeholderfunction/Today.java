/*
 * Placeholder function with no arguments returning DateUtil.getCurrentDate(); registered as today
 * and qs.date.today.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.DateUtil;

public class Today implements PlaceHolderFunction{

	public Object invoke(Object[] parameters) {
		if(parameters.length != 0)
			throw new RuntimeException("PlaceHolder function 'today' should not have parameter.");
		return DateUtil.getCurrentDate();
	}
}
