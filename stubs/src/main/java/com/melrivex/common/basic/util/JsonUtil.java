package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON helpers over org.json: typed reading of values (a missing required value throws a
 * SystemException with code JSON_VALUE_MISSING), writing of Java values (UUIDs and dates as text,
 * arrays and collections as JSON arrays, null as JSON null), parsing and conversion<br>
 * Replacement of the maker's library, written for this project.
 */
public class JsonUtil {
	/**
	 * the value of the JSON text: a JSONObject, a JSONArray, a string, a number, a boolean or null
	 */
	public static Object parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			if (tokener.nextClean() != 0) {
				throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, text);
			}
			return value == JSONObject.NULL ? null : value;
		} catch (JSONException e) {
			throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e, text);
		}
	}

	/**
	 * the JSON text of the object, indented by the number of blanks, on one line if indent &lt; 1
	 */
	public static String stringify(JSONObject json, int indent) {
		if (json == null) {
			return "null";
		}
		return indent > 0 ? json.toString(indent) : json.toString();
	}

	/**
	 * the Java value as it is stored in JSON: null as JSON null, UUIDs and enums as text, dates as
	 * "yyyy-MM-dd HH:mm:ss", arrays and collections as JSON arrays, maps as JSON objects
	 */
	public static Object toJsonValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
		    || value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
			return value;
		}
		if (value instanceof UUID || value instanceof Enum || value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Date) {
			return FormatUtil.formatDateTime((Date)value);
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>)value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				array.put(toJsonValue(Array.get(value, i)));
			}
			return array;
		}
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
				json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
			}
			return json;
		}
		return value;
	}

	/**
	 * sets the key to the value (see toJsonValue), replacing any value it had; returns the object
	 */
	public static JSONObject put(JSONObject json, String key, Object value) {
		return json.put(key, toJsonValue(value));
	}

	/**
	 * appends the value (see toJsonValue) to the array; returns the array
	 */
	public static JSONArray put(JSONArray json, Object value) {
		return json.put(toJsonValue(value));
	}

	/**
	 * sets the key to the value only if the value is true
	 */
	public static void putOnTrue(JSONObject json, String key, boolean value) {
		if (value) {
			json.put(key, true);
		}
	}

	/**
	 * sets the key to the value only if the value is not empty
	 */
	public static void putOnTrue(JSONObject json, String key, String value) {
		if (!StringUtil.isEmpty(value)) {
			json.put(key, value);
		}
	}

	/**
	 * sets the value at a dotted path such as "data.message", creating the objects on the way
	 */
	public static void set(JSONObject json, String path, Object value) {
		String[] keys = StringUtil.split(path, ".");
		JSONObject target = json;
		for (int i = 0; i < keys.length - 1; i++) {
			target = ensureJsonObject(target, keys[i]);
		}
		put(target, keys[keys.length - 1], value);
	}

	/**
	 * appends all items of the source array to the destination array
	 */
	public static void putAll(JSONArray dest, JSONArray source) {
		if (source != null) {
			for (int i = 0; i < source.length(); i++) {
				dest.put(source.opt(i));
			}
		}
	}

	/**
	 * copies all keys of the source object into the destination object
	 */
	public static void putAll(JSONObject dest, JSONObject source) {
		if (source != null) {
			for (String key : source.keySet()) {
				dest.put(key, source.opt(key));
			}
		}
	}

	/**
	 * the object under the key, created and stored first if it is missing
	 */
	public static JSONObject ensureJsonObject(JSONObject json, String key) {
		JSONObject child = json.optJSONObject(key);
		if (child == null) {
			child = new JSONObject();
			json.put(key, child);
		}
		return child;
	}

	/**
	 * an object with the one key and value
	 */
	public static JSONObject toJsonObject(String key, Object value) {
		JSONObject json = new JSONObject();
		put(json, key, value);
		return json;
	}

	/**
	 * deep copy of the object
	 */
	public static JSONObject clone(JSONObject json) {
		return json == null ? null : new JSONObject(json.toString());
	}

	/**
	 * sorts the items of the array in place
	 */
	public static void sort(JSONArray json, Comparator<Object> comparator) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < json.length(); i++) {
			list.add(json.opt(i));
		}
		list.sort(comparator);
		for (int i = 0; i < list.size(); i++) {
			json.put(i, list.get(i));
		}
	}

	/**
	 * the value under the key; null if missing or JSON null
	 */
	public static Object opt(JSONObject json, String key) {
		Object value = json == null ? null : json.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * the item at the index; null if JSON null
	 */
	public static Object get(JSONArray json, int index) {
		Object value = json.opt(index);
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * the value of a key that must be there: a missing key throws; JSON null gives null
	 */
	private static Object require(JSONObject json, String key) {
		if (json == null || !json.has(key)) {
			throw new SystemException(BasicExceptionCode.JSON_VALUE_MISSING, key);
		}
		return opt(json, key);
	}

	/**
	 * the value under the key as text; a missing key throws, JSON null gives null
	 */
	public static String getString(JSONObject json, String key) {
		Object value = require(json, key);
		return value == null ? null : value.toString();
	}

	/**
	 * the value under the key as text; the default if missing or null
	 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		Object value = opt(json, key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * the UUID under the key; a missing key throws, JSON null or empty text gives null
	 */
	public static UUID getUuid(JSONObject json, String key) {
		require(json, key);
		return getUuid(json, key, null);
	}

	/**
	 * the UUID under the key; the default if missing, null or empty
	 */
	public static UUID getUuid(JSONObject json, String key, UUID defaultValue) {
		Object value = opt(json, key);
		return value == null || value.toString().isEmpty() ? defaultValue : Cast.toUuid(value);
	}

	/**
	 * the boolean under the key (true/false or their text); a missing key throws, JSON null or
	 * empty text gives false
	 */
	public static boolean getBoolean(JSONObject json, String key) {
		return Cast.toBoolean(require(json, key));
	}

	/**
	 * the boolean under the key; the default if missing, null or empty
	 */
	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		Object value = opt(json, key);
		return value == null || value.toString().isEmpty() ? defaultValue : Cast.toBoolean(value);
	}

	/**
	 * the integer under the key (a number or its text); a missing key, JSON null or empty text
	 * throws
	 */
	public static int getInt(JSONObject json, String key) {
		Object value = require(json, key);
		if (value == null || value.toString().trim().isEmpty()) {
			throw new SystemException(BasicExceptionCode.JSON_VALUE_MISSING, key);
		}
		return Cast.toInteger(value);
	}

	/**
	 * the integer under the key; the default if missing, null or empty
	 */
	public static int getInt(JSONObject json, String key, int defaultValue) {
		Object value = opt(json, key);
		return value == null || value.toString().isEmpty() ? defaultValue : Cast.toInteger(value);
	}

	/**
	 * the item at the index as an object (null if JSON null)
	 */
	public static JSONObject getJsonObject(JSONArray json, int index) {
		return (JSONObject)get(json, index);
	}

	/**
	 * the object under the key; a missing key throws, JSON null gives null
	 */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		Object value = require(json, key);
		return value == null ? null : toJsonObject(value, key);
	}

	/**
	 * the object under the key; the default if missing or null
	 */
	public static JSONObject getJsonObject(JSONObject json, String key, JSONObject defaultValue) {
		Object value = opt(json, key);
		return value == null ? defaultValue : toJsonObject(value, key);
	}

	private static JSONObject toJsonObject(Object value, String key) {
		if (value instanceof JSONObject) {
			return (JSONObject)value;
		}
		if (value instanceof String) {
			return new JSONObject((String)value);
		}
		throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, key);
	}

	/**
	 * the array under the key; a missing key throws, JSON null gives null
	 */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		return getJsonArray(json, key, true);
	}

	/**
	 * the array under the key; a missing key throws when required; otherwise, and for JSON null,
	 * null
	 */
	public static JSONArray getJsonArray(JSONObject json, String key, boolean required) {
		Object value = required ? require(json, key) : opt(json, key);
		if (value == null || value instanceof JSONArray) {
			return (JSONArray)value;
		}
		if (value instanceof String) {
			return new JSONArray((String)value);
		}
		throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, key);
	}

	/**
	 * the array under the key as UUIDs; a missing key throws, JSON null gives null
	 */
	public static UUID[] getUuidArray(JSONObject json, String key) {
		return getUuidArray(json, key, true);
	}

	/**
	 * the array under the key as UUIDs; a missing key throws when required; otherwise, and for
	 * JSON null, null
	 */
	public static UUID[] getUuidArray(JSONObject json, String key, boolean required) {
		JSONArray array = getJsonArray(json, key, required);
		return array == null ? null : toUuidArray(array);
	}

	/**
	 * the array under the key as strings; a missing key throws, JSON null gives null
	 */
	public static String[] getStringArray(JSONObject json, String key) {
		return getStringArray(json, key, true);
	}

	/**
	 * the array under the key as strings; a missing key throws when required; otherwise, and for
	 * JSON null, null
	 */
	public static String[] getStringArray(JSONObject json, String key, boolean required) {
		JSONArray array = getJsonArray(json, key, required);
		return array == null ? null : toStringArray(array);
	}

	/**
	 * the array under the key as integers; a missing key throws when required; otherwise, and for
	 * JSON null, null
	 */
	public static int[] getIntArray(JSONObject json, String key, boolean required) {
		JSONArray array = getJsonArray(json, key, required);
		if (array == null) {
			return null;
		}
		int[] result = new int[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Cast.toInteger(get(array, i));
		}
		return result;
	}

	/**
	 * the array under the key as booleans; a missing key throws, JSON null gives null
	 */
	public static boolean[] getBooleanArray(JSONObject json, String key) {
		JSONArray array = getJsonArray(json, key, true);
		if (array == null) {
			return null;
		}
		boolean[] result = new boolean[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Cast.toBoolean(get(array, i));
		}
		return result;
	}

	/**
	 * the object under the key made into the class (see toObject); a missing key throws, JSON null
	 * gives null
	 */
	public static <T> T getObject(JSONObject json, String key, Class<T> cls) {
		return toObject(require(json, key), cls);
	}

	/**
	 * the object under the key made into the class (see toObject); the default if missing or null
	 */
	public static <T> T getObject(JSONObject json, String key, T defaultValue, Class<T> cls) {
		Object value = opt(json, key);
		return value == null ? defaultValue : toObject(value, cls);
	}

	/**
	 * the array under the key, each item made into the class; a missing key throws, JSON null
	 * gives null
	 */
	public static <T> T[] getObjectArray(JSONObject json, String key, Class<T> cls) {
		return getObjectArray(json, key, true, cls);
	}

	/**
	 * the array under the key, each item made into the class; a missing key throws when required;
	 * otherwise, and for JSON null, null
	 */
	public static <T> T[] getObjectArray(JSONObject json, String key, boolean required, Class<T> cls) {
		JSONArray array = getJsonArray(json, key, required);
		return array == null ? null : toObjectArray(array, cls);
	}

	/**
	 * the items of the array, each made into the class (see toObject)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toObjectArray(JSONArray json, Class<T> cls) {
		T[] result = (T[])Array.newInstance(cls, json.length());
		for (int i = 0; i < result.length; i++) {
			Object item = get(json, i);
			result[i] = item == null ? null : toObject(item, cls);
		}
		return result;
	}

	/**
	 * the items of the array as UUIDs (null or empty items give null)
	 */
	public static UUID[] toUuidArray(JSONArray json) {
		UUID[] result = new UUID[json.length()];
		for (int i = 0; i < result.length; i++) {
			Object item = get(json, i);
			result[i] = item == null || item.toString().isEmpty() ? null : Cast.toUuid(item);
		}
		return result;
	}

	/**
	 * the items of the array as text (JSON null gives null)
	 */
	public static String[] toStringArray(JSONArray json) {
		String[] result = new String[json.length()];
		for (int i = 0; i < result.length; i++) {
			Object item = get(json, i);
			result[i] = item == null ? null : item.toString();
		}
		return result;
	}

	/**
	 * the text under the key of each object item of the array
	 */
	public static String[] extractStringArray(JSONArray json, String key) {
		String[] result = new String[json.length()];
		for (int i = 0; i < result.length; i++) {
			JSONObject item = getJsonObject(json, i);
			result[i] = item == null ? null : getString(item, key, null);
		}
		return result;
	}

	/**
	 * the object with nested objects and arrays flattened to dotted keys ("a.b", "list.0.c"); each
	 * leaf value as it is in JSON (JSON null as null)
	 */
	public static Map<String, Object> toFlatMap(JSONObject json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		flatten(json, "", map);
		return map;
	}

	private static void flatten(Object value, String name, Map<String, Object> map) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject)value;
			for (String key : json.keySet()) {
				flatten(json.opt(key), name.isEmpty() ? key : name + "." + key, map);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;
			map.put(name, array);
			for (int i = 0; i < array.length(); i++) {
				flatten(array.opt(i), name + "." + i, map);
			}
		} else {
			map.put(name, value == JSONObject.NULL ? null : value);
		}
	}

	/**
	 * XML document with root element "xml" holding one element per key: nested objects as nested
	 * elements, array items as repeated elements of the key's name, values as text
	 */
	public static Document toXmlDocument(JSONObject json) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("xml");
		appendXml(root, json);
		return doc;
	}

	private static void appendXml(Element parent, JSONObject json) {
		for (String key : json.keySet()) {
			appendXml(parent, key, json.opt(key));
		}
	}

	private static void appendXml(Element parent, String name, Object value) {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;
			for (int i = 0; i < array.length(); i++) {
				appendXml(parent, name, array.opt(i));
			}
		} else if (value instanceof JSONObject) {
			appendXml(parent.addElement(name), (JSONObject)value);
		} else {
			Element element = parent.addElement(name);
			if (value != null && value != JSONObject.NULL) {
				element.setText(value.toString());
			}
		}
	}

	/**
	 * the JSON value made into the class: JSON types and text as they are, numbers, booleans, UUIDs
	 * and dates through Cast, any other class through its constructor taking a JSONObject, or, for
	 * a map class, its no-argument constructor and the object's entries
	 */
	@SuppressWarnings("unchecked")
	private static <T> T toObject(Object value, Class<T> cls) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (cls.isInstance(value) && (value instanceof JSONObject || value instanceof JSONArray
		    || value instanceof String || cls == Object.class)) {
			return (T)value;
		}
		if (cls == String.class || Number.class.isAssignableFrom(cls) || cls == Boolean.class
		    || cls == UUID.class || Date.class.isAssignableFrom(cls) || cls.isPrimitive()) {
			return Cast.to(cls, value);
		}
		JSONObject json = toJsonObject(value, cls.getName());
		try {
			try {
				Constructor<T> constructor = cls.getConstructor(JSONObject.class);
				return constructor.newInstance(json);
			} catch (NoSuchMethodException e) {
				if (Map.class.isAssignableFrom(cls)) {
					Map<String, Object> map = (Map<String, Object>)cls.getConstructor().newInstance();
					for (String key : json.keySet()) {
						map.put(key, opt(json, key));
					}
					return (T)map;
				}
				throw new SystemException(BasicExceptionCode.UNEXPECTED, e, cls.getName());
			}
		} catch (InvocationTargetException e) {
			throw ExceptionUtil.getRuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, e, cls.getName());
		}
	}
}
