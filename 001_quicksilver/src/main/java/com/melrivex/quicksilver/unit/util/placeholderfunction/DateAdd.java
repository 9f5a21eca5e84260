/*
 * Placeholder function dateadd(part, amount, date): the part name maps to a Calendar field and
 * DateUtil.add shifts the date by the amount in that unit. DateTrunc shares the same part table
 * through getDatePart.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateAdd implements PlaceHolderFunction{
	/**
	 * Full names and short forms map to the same constant; keys are case-sensitive, so 'Year' is
	 * rejected.
	 */
	private static final Map<String, Integer> dateParts = new HashMap<String, Integer>();
	static
	{
		dateParts.put("year", Calendar.YEAR); //年
		dateParts.put("y", Calendar.YEAR);
		dateParts.put("month", Calendar.MONTH); //月
		dateParts.put("m", Calendar.MONTH);
		dateParts.put("day", Calendar.DATE); //日
		dateParts.put("d", Calendar.DATE);
		dateParts.put("hour", Calendar.HOUR); //小时
		dateParts.put("h", Calendar.HOUR);
		dateParts.put("minute", Calendar.MINUTE); //分钟
		dateParts.put("mi", Calendar.MINUTE);
		dateParts.put("second", Calendar.SECOND); //秒
		dateParts.put("s", Calendar.SECOND);
	}

	public Object invoke(Object[] parameters) {
		if(parameters.length != 3)
			throw new RuntimeException("PlaceHolder function 'dateadd' should have 3 parameters.");
		// The instanceof check runs first so containsKey only sees strings; for example ('m', -2,
		// d) yields d two months earlier.
		if (!(parameters[0] instanceof String) || !dateParts.containsKey(parameters[0])){
			String values = "'year', 'month', 'day', 'hour', 'minute', 'second'.";
			throw new RuntimeException("The first parameter of 'dateadd' should be one of " + values);
		}
		if(!(parameters[1] instanceof Integer))
			throw new RuntimeException("The second parameter of 'dateadd' should be integer.");
		if(!(parameters[2] instanceof Date))
			throw new RuntimeException("The third parameter of 'dateadd' should be date.");
		int datePart = dateParts.get(parameters[0]);
		int delta = (Integer)parameters[1];
		Date date = (Date)parameters[2];
		return DateUtil.add(date, datePart, delta);
	}

	/**
	 * Returns null for an unknown key, which callers check before unboxing.
	 */
	public static Integer getDatePart(String key) {
		return dateParts.get(key);
	}

}
