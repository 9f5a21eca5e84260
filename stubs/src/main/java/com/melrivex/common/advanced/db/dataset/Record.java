package com.melrivex.common.advanced.db.dataset;

import com.melrivex.common.advanced.db.util.JdbcValues;
import com.melrivex.common.basic.util.JsonUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * one row: the column (field) names in their order and the values, with typed getters; every model
 * extends it. A name not found as written is looked up again ignoring case.<br>
 * Replacement of the maker's library, written for this project.
 */
public class Record extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * an empty row
	 */
	public Record() {
		super();
	}

	/**
	 * a copy of the row's names and values
	 */
	public Record(Record r) {
		super();
		if (r != null) {
			putAll(r);
		}
	}

	/**
	 * the current row of the result set, under the column labels
	 */
	public Record(ResultSet rs) {
		super();
		try {
			ResultSetMetaData md = rs.getMetaData();
			int count = md.getColumnCount();
			for (int i = 1; i <= count; i++) {
				put(md.getColumnLabel(i), JdbcValues.read(rs, i));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the row: " + e.getMessage(), e);
		}
	}

	/**
	 * the members of the JSON object; JSON null becomes null
	 */
	public Record(JSONObject json) {
		super();
		if (json != null) {
			for (String key : json.keySet()) {
				Object value = json.opt(key);
				put(key, value == JSONObject.NULL ? null : value);
			}
		}
	}

	@Override
	public Object get(Object key) {
		Object value = super.get(key);
		if (value == null && key != null && !super.containsKey(key)) {
			String name = findKey(key.toString());
			if (name != null) {
				value = super.get(name);
			}
		}
		return value;
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(key) || (key != null && findKey(key.toString()) != null);
	}

	private String findKey(String name) {
		for (String key : keySet()) {
			if (key != null && key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * the value as text (dates as "yyyy-MM-dd HH:mm:ss"); null if absent or null
	 */
	public String getString(String name) {
		return JdbcValues.toString(get(name));
	}

	/**
	 * the value as a UUID; null if absent, null or empty
	 */
	public UUID getUuid(String name) {
		return JdbcValues.toUuid(get(name));
	}

	/**
	 * the value as an int; 0 if absent or null
	 */
	public int getInt(String name) {
		return JdbcValues.toInt(get(name));
	}

	/**
	 * the value as a long; 0 if absent or null
	 */
	public long getLong(String name) {
		return JdbcValues.toLong(get(name));
	}

	/**
	 * the value as a double; 0 if absent or null
	 */
	public double getDouble(String name) {
		return JdbcValues.toDouble(get(name));
	}

	/**
	 * the value as a boolean (non-zero numbers and "true" are true); false if absent or null
	 */
	public boolean getBoolean(String name) {
		return JdbcValues.toBoolean(get(name));
	}

	/**
	 * the value as a boolean; the default if absent or null
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		Object value = get(name);
		return value == null ? defaultValue : JdbcValues.toBoolean(value);
	}

	/**
	 * puts the names and values of the maps, the first map that holds a name giving its value (the
	 * later maps only fill the names still missing, as personal parameters before the system ones)
	 */
	@SafeVarargs
	public final void putAll(Map<String, ?>... maps) {
		for (Map<String, ?> map : maps) {
			if (map != null) {
				for (Map.Entry<String, ?> entry : map.entrySet()) {
					putIfAbsent(entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/**
	 * the value as a date; null if absent, null or empty
	 */
	public Date getDate(String name) {
		return JdbcValues.toDate(get(name));
	}

	/**
	 * the row as a JSON object: UUIDs as text, dates as "yyyy-MM-dd HH:mm:ss", null as JSON null
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : entrySet()) {
			Object value = entry.getValue();
			if (value instanceof byte[]) {
				value = JdbcValues.toString(value);
			}
			json.put(entry.getKey(), JsonUtil.toJsonValue(value));
		}
		return json;
	}
}
