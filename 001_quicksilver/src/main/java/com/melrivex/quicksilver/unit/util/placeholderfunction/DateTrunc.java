/*
 * Placeholder function datetrunc(part, date) that resolves the part through DateAdd's table and
 * returns DateUtil.trunc of the date at that field.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.DateUtil;

import java.util.Date;

public class DateTrunc implements PlaceHolderFunction{

	public Object invoke(Object[] parameters) {
		if(parameters.length != 2)
			throw new RuntimeException("PlaceHolder function 'datetrunc' should have 2 parameters.");
		if (!(parameters[0] instanceof String) || DateAdd.getDatePart((String)parameters[0]) == null){
			String values = "'year', 'month', 'day', 'hour', 'minute', 'second'.";
			throw new RuntimeException("The first parameter of 'datetrunc' should be one of " + values);
		}
		if(!(parameters[1] instanceof Date))
			throw new RuntimeException("The second parameter of 'datetrunc' should be date.");
		// Unboxing cannot fail here because an unknown part was rejected above.
		int datePart = DateAdd.getDatePart((String)parameters[0]);
		Date date = (Date)parameters[1];
		return DateUtil.trunc(date, datePart);
	}

}
