package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.JsonUtil;

import org.json.JSONObject;

/**
 * JSON result of an open API call. ApiService adds the "_header_" (success, time cost) and writes
 * it as application/json.
 */
public class JsonResult implements ApiResult {
	private JSONObject json = new JSONObject();

	/**
	 * Sets the key to the value (UUIDs, enums and dates as text, arrays and collections as JSON
	 * arrays), replacing any value it had.
	 */
	public JsonResult put(String key, Object value) {
		JsonUtil.put(json, key, value);
		return this;
	}

	/**
	 * Copies every key of the given object into this result; null adds nothing.
	 */
	public JsonResult putAll(JSONObject json) {
		JsonUtil.putAll(this.json, json);
		return this;
	}

	/**
	 * The result object, never null.
	 */
	public JSONObject getJson() {
		return json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
