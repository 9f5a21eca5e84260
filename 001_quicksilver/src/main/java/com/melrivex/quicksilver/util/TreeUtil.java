/*
 * Flattens a nested JSON tree, where each node has an id and an optional children array, into maps
 * keyed by node id. One map points to the node object itself and the other to its depth. Both walk
 * the tree depth first through private recursive overloads that add to one shared map.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.basic.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeUtil {

	public static Map<UUID, JSONObject> getItemMapFromTreeJson(JSONArray treeJson) { 
		Map<UUID, JSONObject> itemMap = new HashMap<>();
		getItemMapFromTreeJson(treeJson, itemMap);
		return itemMap;
	}

	private static void getItemMapFromTreeJson(JSONArray treeJson, Map<UUID, JSONObject> itemMap) { 
		int n = treeJson.length();
		for (int i = 0; i < n; i++) {
			JSONObject item = treeJson.optJSONObject(i);
			// A repeated id overwrites the earlier entry, so the node visited last in depth-first
			// order wins.
			itemMap.put(JsonUtil.getUuid(item, "id"), item);
			JSONArray children = item.optJSONArray("children");
			if (children != null) {
				getItemMapFromTreeJson(children, itemMap);
			}
		}
	}

	/**
	 * Top-level nodes get baseLevel and each level of nesting adds one: with baseLevel 1, a child
	 * of a root gets 2 and its own child gets 3.
	 */
	public static Map<UUID, Integer> getLevelMapFromTreeJson(JSONArray treeJson, int baseLevel) { 
		Map<UUID, Integer> levelMap = new HashMap<>();
		getLevelMapFromTreeJson(treeJson, levelMap, baseLevel);
		return levelMap;
	}

	private static void getLevelMapFromTreeJson(JSONArray treeJson, Map<UUID, Integer> levelMap, int level) { 
		int n = treeJson.length();
		for (int i = 0; i < n; i++) {
			JSONObject item = treeJson.optJSONObject(i);
			levelMap.put(JsonUtil.getUuid(item, "id"), level);
			JSONArray children = item.optJSONArray("children");
			if (children != null) {
				getLevelMapFromTreeJson(children, levelMap, level + 1);
			}
		}
	}

}
