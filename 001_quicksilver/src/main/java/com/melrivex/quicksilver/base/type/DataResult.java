package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Result of an action method called through the ".data" suffix. DataServlet writes it: the text
 * when one is set, otherwise the JSON object, with the content type of this result.
 */
public class DataResult {
	/**
	 * Content type written when none is set.
	 */
	public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

	private JSONObject json = new JSONObject();
	private String text = null;
	private String contentType = CONTENT_TYPE_JSON;

	/**
	 * Sets the key of the JSON result to the value (UUIDs, enums and dates as text, arrays and
	 * collections as JSON arrays), replacing any value it had.
	 */
	public DataResult put(String key, Object value) {
		JsonUtil.put(json, key, value);
		return this;
	}

	/**
	 * Copies every key of the given object into the JSON result; null adds nothing.
	 */
	public DataResult putAll(JSONObject json) {
		JsonUtil.putAll(this.json, json);
		return this;
	}

	/**
	 * Puts every entry of the map into the JSON result, as put does; null adds nothing.
	 */
	public DataResult putAll(Map<String, ?> map) {
		if (map != null) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				JsonUtil.put(json, entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	/**
	 * The JSON result, never null (an empty object when nothing was put).
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * The text that is written instead of the JSON result, or null.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets a text to write instead of the JSON result, e.g. a script for an editor's upload frame.
	 */
	public DataResult setText(String text) {
		this.text = text;
		return this;
	}

	/**
	 * Content type of the response, "application/json; charset=UTF-8" unless set.
	 */
	public String getContentType() {
		return contentType;
	}

	public DataResult setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	@Override
	public String toString() {
		return text != null ? text : json.toString();
	}
}
