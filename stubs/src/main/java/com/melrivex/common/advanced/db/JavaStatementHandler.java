package com.melrivex.common.advanced.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * runs statements of the form "java name(args)" that SQL scripts and the executor carry (e.g.
 * "java refreshUnits()", "java setFormFields('id', 'FName,FCode')"); implementations are found
 * with java.util.ServiceLoader (META-INF/services/com.melrivex.common.advanced.db.JavaStatementHandler)<br>
 * Replacement of the maker's library, written for this project.
 */
public interface JavaStatementHandler {
	/**
	 * whether this handler runs statements of the name
	 */
	boolean supports(String name);

	/**
	 * runs the statement on the connection (in its transaction, if any); the arguments are the
	 * literals of the statement: text, numbers (Long or Double), Boolean or null
	 */
	void execute(Connection cn, String name, Object[] args) throws SQLException;
}
