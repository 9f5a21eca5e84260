package com.melrivex.jeedsql.exception;

import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.jeedsql.constant.JsqlExceptionCode;

/**
 * a statement that cannot be read (a java statement with bad arguments, a where clause that cannot
 * be parsed...)<br>
 * Replacement of the maker's library, written for this project.
 */
public class GrammarException extends SystemException {
	private static final long serialVersionUID = 1L;

	static {
		JsqlExceptionCode.load();
	}

	/**
	 * the reason and the statement
	 */
	public GrammarException(String reason, String sql) {
		super(JsqlExceptionCode.GRAMMAR_ERROR, reason, sql);
	}
}
