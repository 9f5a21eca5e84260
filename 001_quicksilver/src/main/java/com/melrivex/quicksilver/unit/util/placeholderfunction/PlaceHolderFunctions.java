/*
 * Registry and evaluator for placeholder functions. eval looks a name up in a static map, splits
 * the argument text into evaluated values and invokes the function. Arguments may be quoted
 * strings, integers, nested calls or bare now/today, and nested calls are evaluated first,
 * recursively through eval. Custom functions are added or removed at run time under dotted names
 * outside the qs. prefix.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PlaceHolderFunctions {
	private static final Map<String, PlaceHolderFunction> functionMap = new HashMap<String, PlaceHolderFunction>();

	static {
		// Short names and qs. names point to separate instances of the same classes.
		functionMap.put("addDate", new AddDate());
		functionMap.put("dateadd", new DateAdd());
		functionMap.put("datetrunc", new DateTrunc());
		functionMap.put("now", new Now());
		functionMap.put("today", new Today());
		functionMap.put("text", new Text());
		functionMap.put("qtext", new TextWithQuote());
		functionMap.put("qs.date.add", new DateAdd());
		functionMap.put("qs.date.trunc", new DateTrunc());
		functionMap.put("qs.date.now", new Now());
		functionMap.put("qs.date.today", new Today());
		functionMap.put("qs.i18n.text", new Text());
		functionMap.put("qs.i18n.unitView", new I18nUnitView());
	}

	public static Object eval(String functionName, String parameterText) {
		PlaceHolderFunction function = functionMap.get(functionName);
		if(function == null)
			throw new RuntimeException("Invalid placeholder function '"+functionName+"'.");
		Object[] parameters = splitFunctionParams(parameterText);
		return function.invoke(parameters);
	}

	public static void register(String functionName, PlaceHolderFunction function) {
		checkCustomFunctionName(functionName);
		functionMap.put(functionName, function);
	}

	public static void deregister(String functionName, PlaceHolderFunction function) {
		checkCustomFunctionName(functionName);
		functionMap.remove(functionName);
	}

	/**
	 * Every built-in name either lacks a dot or starts with qs. (checked case-insensitively), so
	 * custom registrations can never overwrite or remove a built-in.
	 */
	private static void checkCustomFunctionName(String functionName) {
		if(functionName.indexOf('.') == -1)
			throw new IllegalArgumentException("Custom place holder function name must contains '.'. name="+functionName);
		if(functionName.toLowerCase().startsWith("qs."))
			throw new IllegalArgumentException("Custom place holder function name cannot starts with 'qs.'");
	}

	/**
	 * Splits on commas outside quotes and parentheses: "'d', -1, dateadd('m', 1, now)" yields 'd',
	 * -1 and the nested call's result. A quote closes only on the same character, with no
	 * escaping.
	 */
	private static Object[] splitFunctionParams(String text) {
		if(StringUtil.isEmpty(text))
			return new Object[0];
		List<Object> params = new ArrayList<Object>();
		int level = 0;
		int start = 0;
		char quote = (char)0;
		final int n = text.length();
		for(int i=0; i<n; i++) {
			char c = text.charAt(i);
			if(c == ',' && level==0 && quote==(char)0) {
				String s = text.substring(start,i).trim();
				params.add(evalFunctionParameter(s));
				start = i+1;
			} else if(quote!=(char)0 && c==quote) { //quoted string end
				quote = (char)0;
			} else if(quote==(char)0 && (c=='"' || c=='\'')) { //quoted string begin.
				quote = c;
			} else if(quote==(char)0 && c=='(') { //function start
				level++;
			} else if(quote==(char)0 && c==')') { //function end
				level--;
			}
		}
		// The last segment is always evaluated, so a trailing comma leaves an empty parameter that
		// fails.
		String s = text.substring(start).trim();
		params.add(evalFunctionParameter(s));
		return ArrayUtil.toObjectArray(params);
	}

	private static Object evalFunctionParameter(String text) {
		if(StringUtil.isEmpty(text))
			throw new RuntimeException("placeholder function parameter cannot be empty.");
		if(text.startsWith("'") || text.startsWith("\"")) {
			if(text.length()<2 || text.charAt(text.length()-1) != text.charAt(0))
				throw new RuntimeException(text + " is not a valid string for placeholder function.");
			return text.substring(1, text.length()-1);
		} else if(Pattern.matches("^-?\\d+$", text)) { //number
			long value = Long.parseLong(text);
			if(value>=Integer.MIN_VALUE && value<= Integer.MAX_VALUE)
				return (int)value;
			return value;
		} else if(Pattern.matches("^[\\w\\.]+\\(.*\\)$", text)) { //function
			int i1 = text.indexOf('(');
			int i2 = text.lastIndexOf(')');
			String functionName = text.substring(0, i1);
			String parameterText = text.substring(i1+1, i2);
			return eval(functionName, parameterText);
		} else if(text.equals("now") || text.equals("today")) { //shorthand for now() and today().
			return eval(text, "");
		} else {
			throw new RuntimeException("placeholder function parameter invalid: " + text);
		}
	}
}
