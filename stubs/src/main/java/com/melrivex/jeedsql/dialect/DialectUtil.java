package com.melrivex.jeedsql.dialect;

import com.melrivex.jeedsql.jdbc.Wrapper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * the dialect of a connection and the connection under a translating wrapper<br>
 * Replacement of the maker's library, written for this project.
 */
public class DialectUtil {
	/**
	 * the dialect name (see DialectNames) of the database of the connection
	 */
	public static String getDialectName(Connection cn) {
		try {
			String product = cn.getMetaData().getDatabaseProductName();
			String lower = product == null ? "" : product.toLowerCase();
			if (lower.contains("mysql") || lower.contains("mariadb")) {
				return DialectNames.MYSQL;
			}
			if (lower.contains("oracle")) {
				return DialectNames.ORACLE;
			}
			if (lower.contains("sql server")) {
				return DialectNames.SQLSERVER;
			}
			if (lower.contains("postgres")) {
				return DialectNames.POSTGRESQL;
			}
			if (lower.contains("h2")) {
				return DialectNames.H2;
			}
			if (lower.contains("db2")) {
				return DialectNames.DB2;
			}
			return product;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the database product: " + e.getMessage(), e);
		}
	}

	/**
	 * the connection that a Wrapper connection wraps (statements on it are neither translated nor
	 * checked for java statements); any other connection itself
	 */
	public static Connection getRawConnection(Connection cn) {
		return Wrapper.unwrapConnection(cn);
	}
}
