package com.melrivex.jeedsql.constant;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * exception codes of the SQL dialect library<br>
 * Replacement of the maker's library, written for this project.
 */
public class JsqlExceptionCode {
	/**
	 * a column whose database type has no portable type; arguments: table.column, raw type
	 */
	public static final String RAW_TYPE_NOT_CONVERTABLE = "Jsql.RawTypeNotConvertable";
	/**
	 * a statement the database refused; arguments: the database's message, the statement
	 */
	public static final String SQL_ERROR = "Jsql.SqlError";
	/**
	 * a statement that cannot be read; arguments: the reason, the statement
	 */
	public static final String GRAMMAR_ERROR = "Jsql.GrammarError";

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(RAW_TYPE_NOT_CONVERTABLE, "The type ${1} of column ${0} has no portable SQL type");
		map.put(SQL_ERROR, "${0} [SQL: ${1}]");
		map.put(GRAMMAR_ERROR, "${0} [SQL: ${1}]");
		DefaultMessageLoader.addMessages(map);
	}

	/**
	 * makes sure the messages of the codes are registered (the codes themselves are compiled into
	 * the callers, which does not load this class)
	 */
	public static void load() {
	}
}
