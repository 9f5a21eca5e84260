/*
 * Caches parsed ParamScript objects by their source text. Once the cache holds 5000 entries it is
 * emptied completely before the next one is added.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.basic.type.ParamScript;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScriptUtil {
	private static final int MAX_SIZE = 5000;
	private static Map<String, ParamScript> map = Collections.synchronizedMap(new HashMap<String, ParamScript>());
	
	public static ParamScript parse(String text) {
		ParamScript ps = map.get(text);
		if (ps == null) {
			if (map.size() >= MAX_SIZE) {
				map.clear();
			}
			ps = new ParamScript(text);
			map.put(text, ps);
		}
		return ps;
	}
}
