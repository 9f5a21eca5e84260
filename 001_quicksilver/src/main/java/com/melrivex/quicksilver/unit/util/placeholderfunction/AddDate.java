/*
 * Placeholder function taking a date and an integer and returning the date shifted by that many
 * days, via DateUtil.add with Calendar.DATE. Each call logs a deprecation warning, and the date
 * comes first, the reverse of dateadd.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDate implements PlaceHolderFunction{
	private static final Logger logger = LoggerFactory.getLogger(AddDate.class);

	public Object invoke(Object[] parameters) {
		logger.warn("PlaceHolder function 'addDate' is deprecated. use 'dateadd' instead.");
		// A wrong count or type throws before any date arithmetic.
		if(parameters.length != 2)
			throw new RuntimeException("PlaceHolder function 'addDate' should have two parameters.");
		if(!(parameters[0] instanceof Date))
			throw new RuntimeException("The first parameter of 'addDate' should be date");
		if(!(parameters[1] instanceof Integer))
			throw new RuntimeException("The second parameter of 'addDate' should be integer.");
		Date date = (Date)parameters[0];
		int delta = (Integer)parameters[1];
		return DateUtil.add(date, Calendar.DATE, delta);
	}

}
