package com.melrivex.common.advanced.db.util;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.jeedsql.type.DatabaseKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * what a data source's database holds, each read on a connection of its own<br>
 * Replacement of the maker's library, written for this project.
 */
public class MetadataUtil {
	private interface Reader<R> {
		R read(DatabaseInspector inspector);
	}

	private static <R> R read(String dataSourceId, Reader<R> reader) {
		Connection cn = ConnectionHome.getConnection(dataSourceId);
		try {
			return reader.read(DatabaseInspector.getInstance(cn));
		} finally {
			try {
				cn.close();
			} catch (SQLException e) {
				// gone anyway
			}
		}
	}

	/**
	 * the names of the tables
	 */
	public static String[] getAllTables(String dataSourceId) {
		return read(dataSourceId, new Reader<String[]>() {
			public String[] read(DatabaseInspector inspector) {
				return inspector.getAllTables();
			}
		});
	}

	/**
	 * the columns of every table, by table name (case ignored)
	 */
	public static Map<String, List<DatabaseColumn>> getAllColumns(String dataSourceId) {
		return read(dataSourceId, new Reader<Map<String, List<DatabaseColumn>>>() {
			public Map<String, List<DatabaseColumn>> read(DatabaseInspector inspector) {
				Map<String, List<DatabaseColumn>> map = new TreeMap<String, List<DatabaseColumn>>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, DatabaseColumn[]> entry : inspector.getAllColumns().entrySet()) {
					map.put(entry.getKey(), Arrays.asList(entry.getValue()));
				}
				return map;
			}
		});
	}

	/**
	 * the primary key of every table that has one, by table name (case ignored)
	 */
	public static Map<String, DatabaseKey> getAllPrimaryKeys(String dataSourceId) {
		return read(dataSourceId, new Reader<Map<String, DatabaseKey>>() {
			public Map<String, DatabaseKey> read(DatabaseInspector inspector) {
				Map<String, DatabaseKey> map = new TreeMap<String, DatabaseKey>(String.CASE_INSENSITIVE_ORDER);
				for (String table : inspector.getAllTables()) {
					DatabaseKey pk = inspector.getPrimaryKey(table);
					if (pk != null) {
						map.put(table, pk);
					}
				}
				return map;
			}
		});
	}

	/**
	 * the dialect name of the data source (see DialectNames)
	 */
	public static String getDialectName(String dataSourceId) {
		return read(dataSourceId, new Reader<String>() {
			public String read(DatabaseInspector inspector) {
				return inspector.getDialectName();
			}
		});
	}
}
