package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.text.TextIterator;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.util.placeholderfunction.PlaceHolderFunctions;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * place holder replacement utility
 */
public class PlaceHolderUtil {

	/**
	 * get place holder keys for text
	 * 
	 * @param text text
	 * @return keys
	 */
	public static String[] getKeys(String text) {
		Pattern pattern = Pattern.compile("\\$\\{([^\\}]+)\\}");
		Matcher matcher = pattern.matcher(text);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; matcher.find(i); i = matcher.start() + 4) {
			keys.add(matcher.group(1));
		}
		return (String[]) ArrayUtil.toArray(String.class, keys);
	}

	/**
	 * get values of place holder keys
	 * 
	 * @param keys    keys
	 * @param context place holder context
	 * @return values
	 */
	public static Object[] getValues(String[] keys, PlaceHolderContext context) {
		ValueHolderData[] data = getValueHolderData(keys, context);
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = data[i].getValue();
		}
		return values;
	}

	/**
	 * get value place holders of keys
	 * 
	 * @param keys    keys
	 * @param context place holder context
	 * @return value place holders
	 */
	private static ValueHolderData[] getValueHolderData(String[] keys, PlaceHolderContext context) {
		ValueHolderData[] values = new ValueHolderData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getValueHolderData(keys[i], context);
		}
		return values;
	}

	/**
	 * get value place holder of key
	 * 
	 * @param key     key
	 * @param context place holder context
	 * @return value place holder
	 */
	private static ValueHolderData getValueHolderData(String key, PlaceHolderContext context) {
		if (!context.hasValue(key)) {
			int braceStart = key.indexOf('(');
			int braceEnd = key.lastIndexOf(')');
			if (braceStart != -1 && braceEnd > braceStart) {
				// function call
				try {
					String functionName = key.substring(0, braceStart);
					String parameterText = key.substring(braceStart + 1, braceEnd);
					context.setValue(key, PlaceHolderFunctions.eval(functionName, parameterText));
				} catch (Exception e) {
					throw new BusinessException("Qs.PlaceHolder.Invalid", e, key);
				}
			} else {
				// direct access
				String[] parts = StringUtil.split(key, ".");
				String previous = null;
				for (int j = 1; j < parts.length; j++) {
					previous = previous == null ? parts[j - 1] : previous + "." + parts[j - 1];
					String current = previous + "." + parts[j];
					EntityHolderData ph = context.getEntity(previous);
					if (ph != null && j == parts.length - 1) {
						context.setValue(current, (ValueHolderData) ph.getSubPlaceHolder(parts[j], false));
					} else if (ph != null) {
						context.setEntity(current, (EntityHolderData) ph.getSubPlaceHolder(parts[j], true));
					}
				}
			}
		}
		ValueHolderData data = context.getValue(key);
		if (data == null) {
			throw new BusinessException("Qs.PlaceHolder.Invalid", key);
		}
		return data;
	}

	/**
	 * replace place holders in text
	 * 
	 * @param text    text
	 * @param context place holder context
	 * @return text replaced
	 */
	public static String replaceForText(String text, PlaceHolderContext context) {
		return replaceText(text, context, false, false);
	}

	/**
	 * replace place holders in html with html escaped values
	 * 
	 * @param html    html
	 * @param context place holder context
	 * @return html replaced
	 */
	public static String replaceForHtml(String html, PlaceHolderContext context) {
		return replaceText(html, context, false, true);
	}

	/**
	 * replace place holders in text with escape for JSON text and parse it
	 * 
	 * @param text    text
	 * @param context place holder context
	 * @return JSONObject parsed from text replaced
	 */
	public static JSONObject replaceForJsonObject(String text, PlaceHolderContext context) {
		return (JSONObject) JsonUtil.parse(replaceText(text, context, true, false));
	}

	private static String replaceText(String text, PlaceHolderContext context, boolean isJson, boolean isHtml) {
		TextIterator iterator = new TextIterator(text).addCapture("${", "}");
		StringBuilder sb = new StringBuilder();
		while (iterator.find()) {
			// get place holder data
			String key = iterator.getMatchInner();
			ValueHolderData data = getValueHolderData(key, context);
			String itemText = data.getText(isJson);
			sb.append(iterator.getBuffer());
			sb.append(isHtml ? StringUtil.escapeHtml(itemText) : itemText);
		}
		sb.append(iterator.getBuffer());
		return sb.toString();
	}

	/**
	 * replace place holders in sql with parameter markers
	 * 
	 * @param sql     sql
	 * @param context place holder context
	 * @return ParamSql with sql and parameter values
	 */
	public static ParamSql replaceForSql(String sql, PlaceHolderContext context) {
		return replaceForSql(sql, context, 1);
	}

	/**
	 * replace place holders in sql
	 * 
	 * @param sql               sql
	 * @param context           place holder context
	 * @param replaceParameters true to inline values as sql literals, false to keep
	 *                          the place holders
	 * @return text content as sql
	 */
	public static String replaceForSql(String sql, PlaceHolderContext context, boolean replaceParameters) {
		return replaceForSql(sql, context, replaceParameters ? 2 : 3).getSql();
	}

	/**
	 * replace place holders in sql
	 * 
	 * @param sql       sql
	 * @param context   place holder context
	 * @param paramMode 1: parameter markers, 2: inline sql literals, 3: keep place
	 *                  holders
	 * @return ParamSql with sql and parameter values
	 */
	private static ParamSql replaceForSql(String sql, PlaceHolderContext context, int paramMode) {
		TextIterator.Matcher dynamicMatcher = new TextIterator.Matcher("${", "}");
		TextIterator.Matcher staticMatcher = new TextIterator.Matcher("#{", "}");
		TextIterator iterator = new TextIterator(sql)
				.addCapture(dynamicMatcher)
				.addCapture(staticMatcher)
				.addRemove("/*", "*/")
				.addRemove("--", "\n", null)
				.addRetain(new TextIterator.Matcher("'", "'").addEscape("''", 0));
		StringBuilder sb = new StringBuilder();
		List<Object> parameters = new ArrayList<Object>();
		while (iterator.find()) {
			// get place holder data
			String key = iterator.getMatchInner();
			ValueHolderData data = getValueHolderData(key, context);
			sb.append(iterator.getBuffer());
			if (iterator.getMatcher() == staticMatcher) {
				// raw value, not enclosed by ''
				sb.append(data.getValue());
			} else if (paramMode == 1) {
				// standard parameter
				sb.append("?");
				parameters.add(data.getValue());
			} else if (paramMode == 2) {
				// inline as sql literal
				sb.append(toSqlExpression(data));
			} else {
				// keep the place holder as is
				sb.append(iterator.getMatchOuter());
			}
		}
		sb.append(iterator.getBuffer());
		return new ParamSql(sb.toString(), parameters);
	}

	/**
	 * replace place holders in sql and return sql text
	 * 
	 * @param sql     sql
	 * @param context place holder context
	 * @return text content as sql
	 */
	public static String replaceForSqlText(String sql, PlaceHolderContext context) {
		String[] keys = getKeys(sql);
		ValueHolderData[] data = getValueHolderData(keys, context);
		for (int i = 0; i < keys.length; i++) {
			sql = StringUtil.replace(sql, "${" + keys[i] + "}", toSqlExpression(data[i]));
		}
		return sql;
	}

	private static String toSqlExpression(ValueHolderData data) {
		Object value = data.getValue();
		String type = data.getFieldType();
		if (value == null) {
			return "null";
		}
		if (StringUtil.isEmpty(type)) {
			if (value instanceof Boolean) {
				return ((Boolean) value).booleanValue() ? "1" : "0";
			} else if (value instanceof Number) {
				return value.toString();
			} else if (value instanceof Date) {
				return "timestamp('" + FormatUtil.formatDateTime((Date) value) + "')";
			} else {
				return "'" + value.toString().replace("'", "''") + "'";
			}
		}
		int sqlType = FieldType.toSqlType(data.getFieldType());
		if (sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.DOUBLE) {
			return value.toString();
		} else if (sqlType == Types.DATE) {
			return "date('" + FormatUtil.formatDate((Date) value) + "')";
		} else if (sqlType == Types.TIMESTAMP) {
			return "timestamp('" + FormatUtil.formatDateTime((Date) value) + "')";
		} else {
			return "'" + value.toString().replace("'", "''") + "'";
		}
	}

}
