package com.melrivex.common.advanced.constant;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * exception codes of the advanced library<br>
 * Replacement of the maker's library, written for this project.
 */
public class AdvancedExceptionCode {
	public static final String DB_ERROR = "Advanced.DbError";

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(DB_ERROR, "database error");
		DefaultMessageLoader.addMessages(map);
	}
}
