/*
 * Turns a data set into a JSON array of value/text/level items in record order, and writes no
 * level when levelField is null.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sorter {
	public static JSONArray getJson(DataSet<?> ds, String keyField, String nameField, String levelField) {
		Integer minLevel = null;
		JSONArray json = new JSONArray();
		for (Record r : ds) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", r.getUuid(keyField));
			JsonUtil.put(item, "text", r.getString(nameField));
			if (levelField != null) {
				// Levels are relative to the first record: levels 3, 4, 5 come out as 1, 2, 3.
				if (minLevel == null) {
					minLevel = r.getInt(levelField);
				}
				JsonUtil.put(item, "level", r.getInt(levelField) - minLevel + 1);
			}
			json.put(item);
		}
		return json;
	}
}
