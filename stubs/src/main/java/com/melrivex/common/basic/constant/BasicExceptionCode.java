package com.melrivex.common.basic.constant;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * exception codes of the basic library<br>
 * Replacement of the maker's library, written for this project.
 */
public class BasicExceptionCode {
	public static final String IO = "Basic.IO";

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(IO, "I/O error");
		DefaultMessageLoader.addMessages(map);
	}
}
