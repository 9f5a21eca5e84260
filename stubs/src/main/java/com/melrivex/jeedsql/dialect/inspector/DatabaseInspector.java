/*
 * Reads what a database holds from the JDBC metadata of the unwrapped connection, scoped to its
 * catalog and, outside the MySQL family, also its schema. Nothing is cached besides the
 * connection, metadata, catalog, schema and dialect name set at construction, so each lookup
 * queries the metadata again. A name given by the caller is first matched, ignoring case, against
 * the listed tables or views, and the stored spelling is then used for the column, key and index
 * queries. readIndexes reads the primary key first so that it can mark each index: one named
 * PRIMARY, or a unique one whose columns match the key's in order and whose name matches when the
 * key has one, counts as the primary key, and other unique ones as unique constraints, which
 * getUniqueKeys and getAllKeys turn into keys. SQLExceptions are rethrown as
 * IllegalStateException, and getJeedSqlTableDdl builds a create table statement from the columns,
 * DialectRule's types and defaults, and the keys.
 */
package com.melrivex.jeedsql.dialect.inspector;

import com.melrivex.jeedsql.dialect.DialectNames;
import com.melrivex.jeedsql.dialect.DialectUtil;
import com.melrivex.jeedsql.dialect.rule.DialectRule;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.jeedsql.type.DatabaseKey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * what the database of a connection holds, read from the JDBC metadata of its current catalog
 * (schema): tables, views, columns, keys and indexes; names are matched ignoring case<br>
 * Replacement of the maker's library, written for this project.
 */
public class DatabaseInspector {
	private final Connection cn;
	private final String catalog;
	private final String schema;
	private final DatabaseMetaData md;
	private final String dialectName;

	private DatabaseInspector(Connection cn) throws SQLException {
		this.cn = DialectUtil.getRawConnection(cn);
		this.md = this.cn.getMetaData();
		this.dialectName = DialectUtil.getDialectName(this.cn);
		if (DialectNames.isMySqlFamily(dialectName)) {
			this.catalog = this.cn.getCatalog();
			this.schema = null;
		} else {
			this.catalog = this.cn.getCatalog();
			this.schema = this.cn.getSchema();
		}
	}

	/**
	 * the inspector of the connection's database
	 */
	public static DatabaseInspector getInstance(Connection cn) {
		try {
			return new DatabaseInspector(cn);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the database metadata: " + e.getMessage(), e);
		}
	}

	private interface Reader<R> {
		R read() throws SQLException;
	}

	private static <R> R read(Reader<R> reader) {
		try {
			return reader.read();
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the database metadata: " + e.getMessage(), e);
		}
	}

	/**
	 * the dialect name (see DialectNames)
	 */
	public String getDialectName() {
		return dialectName;
	}

	private List<String> getObjects(final String type) {
		return read(new Reader<List<String>>() {
			public List<String> read() throws SQLException {
				List<String> list = new ArrayList<String>();
				try (ResultSet rs = md.getTables(catalog, schema, "%", new String[] { type })) {
					while (rs.next()) {
						list.add(rs.getString("TABLE_NAME"));
					}
				}
				return list;
			}
		});
	}

	/**
	 * the names of the tables
	 */
	public String[] getAllTables() {
		return getObjects("TABLE").toArray(new String[0]);
	}

	/**
	 * the names of the views
	 */
	public String[] getAllViews() {
		return getObjects("VIEW").toArray(new String[0]);
	}

	private String findObject(String name, String type) {
		if (name == null) {
			return null;
		}
		for (String s : getObjects(type)) {
			if (s.equalsIgnoreCase(name)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * whether the table exists
	 */
	public boolean tableExists(String table) {
		return findObject(table, "TABLE") != null;
	}

	/**
	 * whether the view exists
	 */
	public boolean viewExists(String view) {
		return findObject(view, "VIEW") != null;
	}

	/**
	 * whether a table or view of the name exists
	 */
	public boolean objectExists(String name) {
		return tableExists(name) || viewExists(name);
	}

	/**
	 * whether the table has the column
	 */
	public boolean columnExists(String table, String column) {
		for (DatabaseColumn c : getColumns(table)) {
			if (c.getName().equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, List<DatabaseColumn>> readColumns(final String tablePattern) {
		return read(new Reader<Map<String, List<DatabaseColumn>>>() {
			public Map<String, List<DatabaseColumn>> read() throws SQLException {
				Map<String, List<DatabaseColumn>> map = new LinkedHashMap<String, List<DatabaseColumn>>();
				try (ResultSet rs = md.getColumns(catalog, schema, tablePattern, "%")) {
					while (rs.next()) {
						String table = rs.getString("TABLE_NAME");
						String type = rs.getString("TYPE_NAME");
						type = type == null ? "" : type.toLowerCase().replace(" unsigned", "").trim();
						int p = type.indexOf('(');
						if (p > 0) {
							type = type.substring(0, p);
						}
						DatabaseColumn column = new DatabaseColumn(table, rs.getString("COLUMN_NAME"), type,
								rs.getLong("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
								rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, rs.getString("COLUMN_DEF"));
						List<DatabaseColumn> list = map.get(table);
						if (list == null) {
							list = new ArrayList<DatabaseColumn>();
							map.put(table, list);
						}
						list.add(column);
					}
				}
				return map;
			}
		});
	}

	/**
	 * the columns of the table in their order (none if the table does not exist)
	 */
	public DatabaseColumn[] getColumns(String table) {
		String name = findObject(table, "TABLE");
		if (name == null) {
			name = findObject(table, "VIEW");
		}
		if (name == null) {
			return new DatabaseColumn[0];
		}
		List<DatabaseColumn> list = readColumns(name).get(name);
		return list == null ? new DatabaseColumn[0] : list.toArray(new DatabaseColumn[0]);
	}

	/**
	 * the columns of every table, by table name
	 */
	public Map<String, DatabaseColumn[]> getAllColumns() {
		Map<String, DatabaseColumn[]> result = new TreeMap<String, DatabaseColumn[]>(String.CASE_INSENSITIVE_ORDER);
		List<String> tables = getObjects("TABLE");
		for (Map.Entry<String, List<DatabaseColumn>> entry : readColumns("%").entrySet()) {
			if (tables.contains(entry.getKey())) {
				result.put(entry.getKey(), entry.getValue().toArray(new DatabaseColumn[0]));
			}
		}
		return result;
	}

	/**
	 * the primary key of the table, null if none
	 */
	public DatabaseKey getPrimaryKey(String table) {
		String name = findObject(table, "TABLE");
		return name == null ? null : readPrimaryKey(name);
	}

	private DatabaseKey readPrimaryKey(final String name) {
		return read(new Reader<DatabaseKey>() {
			public DatabaseKey read() throws SQLException {
				Map<Integer, String> columns = new TreeMap<Integer, String>();
				String keyName = null;
				try (ResultSet rs = md.getPrimaryKeys(catalog, schema, name)) {
					while (rs.next()) {
						columns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
						keyName = rs.getString("PK_NAME");
					}
				}
				if (columns.isEmpty()) {
					return null;
				}
				return new DatabaseKey(keyName, name, DatabaseKey.PRIMARY_KEY, columns.values().toArray(new String[0]));
			}
		});
	}

	/**
	 * the unique keys of the table (its unique indexes other than the primary key's)
	 */
	public DatabaseKey[] getUniqueKeys(String table) {
		String name = findObject(table, "TABLE");
		return name == null ? new DatabaseKey[0] : uniqueKeys(readIndexes(name));
	}

	private static DatabaseKey[] uniqueKeys(DatabaseIndex[] indexes) {
		List<DatabaseKey> list = new ArrayList<DatabaseKey>();
		for (DatabaseIndex index : indexes) {
			if (index.isUniqueConstraint()) {
				String[] columns = new String[index.getColumns().size()];
				for (int i = 0; i < columns.length; i++) {
					columns[i] = index.getColumns().get(i).getName();
				}
				list.add(new DatabaseKey(index.getName(), index.getTable(), DatabaseKey.UNIQUE_KEY, columns));
			}
		}
		return list.toArray(new DatabaseKey[0]);
	}

	/**
	 * the primary and unique keys of every table
	 */
	public DatabaseKey[] getAllKeys() {
		List<DatabaseKey> list = new ArrayList<DatabaseKey>();
		for (String table : getObjects("TABLE")) {
			DatabaseKey pk = readPrimaryKey(table);
			if (pk != null) {
				list.add(pk);
			}
			for (DatabaseKey uk : uniqueKeys(readIndexes(table))) {
				list.add(uk);
			}
		}
		return list.toArray(new DatabaseKey[0]);
	}

	/**
	 * the indexes of the table, the primary key's and unique keys' included (marked as such)
	 */
	public DatabaseIndex[] getTableIndexes(String table) {
		String name = findObject(table, "TABLE");
		return name == null ? new DatabaseIndex[0] : readIndexes(name);
	}

	private DatabaseIndex[] readIndexes(final String name) {
		final DatabaseKey pk = readPrimaryKey(name);
		return read(new Reader<DatabaseIndex[]>() {
			public DatabaseIndex[] read() throws SQLException {
				Map<String, DatabaseIndex> map = new LinkedHashMap<String, DatabaseIndex>();
				Map<String, Map<Integer, String[]>> columns = new LinkedHashMap<String, Map<Integer, String[]>>();
				try (ResultSet rs = md.getIndexInfo(catalog, schema, name, false, false)) {
					while (rs.next()) {
						String indexName = rs.getString("INDEX_NAME");
						String column = rs.getString("COLUMN_NAME");
						if (indexName == null || column == null) {
							continue;
						}
						DatabaseIndex index = map.get(indexName);
						if (index == null) {
							index = new DatabaseIndex(indexName, name);
							index.setUnique(!rs.getBoolean("NON_UNIQUE"));
							map.put(indexName, index);
							columns.put(indexName, new TreeMap<Integer, String[]>());
						}
						String order = rs.getString("ASC_OR_DESC");
						columns.get(indexName).put(rs.getInt("ORDINAL_POSITION"), new String[] { column, "D".equals(order) ? "DESC" : "ASC" });
					}
				}
				for (DatabaseIndex index : map.values()) {
					List<String> names = new ArrayList<String>();
					for (String[] c : columns.get(index.getName()).values()) {
						index.addColumn(c[0], c[1]);
						names.add(c[0].toLowerCase());
					}
					boolean isPk = index.getName().equalsIgnoreCase("PRIMARY");
					if (!isPk && pk != null && index.isUnique() && pk.getColumns().length == names.size()) {
						isPk = true;
						for (int i = 0; i < names.size(); i++) {
							if (!pk.getColumns()[i].equalsIgnoreCase(names.get(i))) {
								isPk = false;
							}
						}
						isPk = isPk && (pk.getName() == null || pk.getName().equalsIgnoreCase(index.getName()));
					}
					index.setPrimaryKey(isPk);
					index.setUniqueConstraint(!isPk && index.isUnique());
				}
				return map.values().toArray(new DatabaseIndex[0]);
			}
		});
	}

	/**
	 * the indexes of every table
	 */
	public DatabaseIndex[] getAllIndexes() {
		List<DatabaseIndex> list = new ArrayList<DatabaseIndex>();
		for (String table : getObjects("TABLE")) {
			for (DatabaseIndex index : readIndexes(table)) {
				list.add(index);
			}
		}
		return list.toArray(new DatabaseIndex[0]);
	}

	/**
	 * whether an index of the name exists on any table
	 */
	public boolean indexExists(String indexName) {
		for (DatabaseIndex index : getAllIndexes()) {
			if (index.getName().equalsIgnoreCase(indexName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * whether the database keeps descending index columns (MariaDB from 10.8, MySQL from 8)
	 */
	public boolean supportDescendingIndex() {
		return read(new Reader<Boolean>() {
			public Boolean read() throws SQLException {
				String product = md.getDatabaseProductVersion();
				int major = md.getDatabaseMajorVersion();
				int minor = md.getDatabaseMinorVersion();
				if (product != null && product.toLowerCase().contains("mariadb")) {
					return major > 10 || (major == 10 && minor >= 8);
				}
				if (DialectNames.isMySqlFamily(dialectName)) {
					return major >= 8;
				}
				return true;
			}
		});
	}

	/**
	 * the create table statement of the table in the portable SQL (types as DialectRule gives them,
	 * the primary key and unique keys as constraints)
	 */
	public String getJeedSqlTableDdl(String table) {
		DialectRule rule = DialectRule.getInstance(dialectName);
		DatabaseColumn[] columns = getColumns(table);
		if (columns.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("create table ").append(columns[0].getTable()).append("\n(");
		for (DatabaseColumn column : columns) {
			sb.append("\n\t").append(column.getName()).append(' ').append(rule.getColumnJeedSqlType(column));
			String defaultValue = rule.getColumnJeedSqlDefaultValue(column);
			if (defaultValue != null) {
				sb.append(" default ").append(defaultValue);
			}
			if (!column.isNullable()) {
				sb.append(" not null");
			}
			sb.append(',');
		}
		DatabaseKey pk = getPrimaryKey(table);
		if (pk != null) {
			sb.append("\n\tprimary key (").append(String.join(", ", pk.getColumns())).append("),");
		}
		for (DatabaseKey uk : getUniqueKeys(table)) {
			sb.append("\n\tunique (").append(String.join(", ", uk.getColumns())).append("),");
		}
		sb.deleteCharAt(sb.length() - 1).append("\n)");
		return sb.toString();
	}
}
