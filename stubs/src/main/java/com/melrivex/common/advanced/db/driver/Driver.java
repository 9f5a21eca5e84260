package com.melrivex.common.advanced.db.driver;

import com.melrivex.jeedsql.jdbc.Wrapper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * a JDBC driver for URLs "jdbc:wrapjsql:..." and "jdbc:wrapraw:...": it connects to "jdbc:..."
 * through the driver of that URL and wraps the connection (see Wrapper), translating SQL for
 * wrapjsql; for programs (the report engine) that take a driver class and a URL<br>
 * Replacement of the maker's library, written for this project.
 */
public class Driver implements java.sql.Driver {
	private static final String TRANSLATE_PREFIX = "jdbc:wrapjsql:";
	private static final String RAW_PREFIX = "jdbc:wrapraw:";

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		boolean translate = url.startsWith(TRANSLATE_PREFIX);
		String target = "jdbc:" + url.substring(translate ? TRANSLATE_PREFIX.length() : RAW_PREFIX.length());
		return Wrapper.wrapConnection(DriverManager.getConnection(target, info), translate);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith(TRANSLATE_PREFIX) || url.startsWith(RAW_PREFIX));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
