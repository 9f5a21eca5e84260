/*
 * Takes snapshots of the default database's schema, plus the rows of its system tables, as one
 * JSON file per mark record, and turns two snapshots into a SQL script that moves the older one
 * toward the newer one. Creating a mark saves the record and then writes the snapshot to a path
 * built from the new id. getDiffSqlContent re-reads both files into Table structures and then
 * compares tables, columns and rows to emit drop, create, alter, insert, update and delete
 * statements. The rows are matched by RowKey, built from each table's primary key, else its first
 * relation fields, else the duplication fields configured through saveConfig. Tables in the saved
 * ignore list are left out of both marking and diffing.
 */
package com.melrivex.quicksilver.database.service.impl;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.util.MetadataUtil;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.constant.JsqlExceptionCode;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.dialect.rule.DialectRule;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.database.DatabaseMarkHome;
import com.melrivex.quicksilver.database.model.DatabaseMarkDuplicationModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkIgnoreTableModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;
import com.melrivex.quicksilver.database.model.TableInfo;
import com.melrivex.quicksilver.database.service.DatabaseMarkService;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.util.ExportUtil;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.user.UserHome;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseMarkServiceImpl extends EntityServiceImpl<DatabaseMarkModel> implements DatabaseMarkService {
	/**
	 * Directory segment under which every snapshot file is placed by getDatabaseMarkFilePath.
	 */
	private static final String PATH = "dbmark";

	public DatabaseMarkServiceImpl() {
		super(DatabaseMarkHome.UNIT_ID, DatabaseMarkModel.class);
	}

	/**
	 * Parsed form of one snapshot file. tableNameSet is sorted; columnMap maps a table to its
	 * columns, keyed "table,column"; dataMap maps a system table to its rows keyed by RowKey, and
	 * holds an empty map for other tables.
	 */
	private class Table {
		private Set<String> tableNameSet = new TreeSet<String>();
		private Map<String, Map<String, JSONObject>> columnMap = new HashMap<String, Map<String, JSONObject>>();
		private Map<String, Map<RowKey, JSONObject>> dataMap = new HashMap<String, Map<RowKey, JSONObject>>();
	}

	/**
	 * Builds the table set as system tables plus business tables minus ignored ones, so I18n and
	 * Ad companion tables are never captured. It then writes version, createTime and the table
	 * JSON to the entity's snapshot file.
	 */
	@Override
	public void markDatabase(ServiceContext sc, DatabaseMarkModel entity, UUID entityId) {
		JSONObject contentJson = new JSONObject();

		Set<String> tableNames = getAllTables();
		Set<String> tableSet = new TreeSet<String>();
		tableSet.addAll(getAllSystemTables(sc, tableNames));
		tableSet.addAll(getAllBuisnessTables(sc, tableNames));
		tableSet.removeAll(getDatabaseMarkIgnoreTableSet(sc));

		contentJson.put("version", entity.getVersion());
		contentJson.put("createTime", entity.getCreateTime());
		contentJson.put("tables", getDatabaseJson(sc, tableSet));

		DiskFileUtil.writeTextFile(getDatabaseMarkFilePath(entityId), contentJson.toString());
	}

	/**
	 * Produces one JSON object per table, holding its name, its columns with dialect-converted
	 * types and, for system tables only, a "data" array of rows; getTableListByJson later requires
	 * that array for every current system table.
	 */
	private JSONArray getDatabaseJson(ServiceContext sc, Set<String> tableSet) {

		JSONArray dbJson = new JSONArray();

		// Passing null makes getAllSystemTables reload the full table list rather than reuse the
		// filtered set.
		Set<String> systemTableSet = getAllSystemTables(sc, null);

		Connection cn = null;
		try {
			// One connection serves every table, and the finally block closes it even when reading
			// columns fails midway.
			cn = ConnectionHome.getConnection("default");

			DatabaseInspector dbis = DatabaseInspector.getInstance(cn);
			DialectRule rule = DialectRule.getInstance(dbis.getDialectName());
			for (String tableName : tableSet) {
				JSONObject js = new JSONObject();
				js.put("tableName", tableName);

				JSONArray array = new JSONArray();
				for (DatabaseColumn column : dbis.getColumns(tableName)) {
					JSONObject jsonObj = new JSONObject();
					// Stores the dialect-independent type name, so that snapshots taken on
					// different databases can be compared as text.
					String type = rule.getColumnJeedSqlType(column);

					jsonObj.put("name", column.getName());
					jsonObj.put("type", type);
					array.put(jsonObj);
				}
				js.put("columns", array);
				// only system tables have their rows recorded
				if (systemTableSet.contains(tableName)) {
					js.put("data", getTableData(sc, tableName));
				}
				dbJson.put(js);
			}

		} finally {
			Closer.close(cn);
		}

		return dbJson;

	}

	/**
	 * Builds separator + "dbmark" + separator + id + ".json"; with "/" as separator an id u gives
	 * "/dbmark/u.json", and create, delete and diff all use this same path.
	 */
	private String getDatabaseMarkFilePath(UUID entityId) {
		return File.separator + PATH + File.separator + entityId + ".json";
	}

	/**
	 * Only the administrator may create a mark; the version number is taken from the DAO before
	 * the record is saved.
	 */
	@Override
	protected UUID doCreate(ServiceContext sc, DatabaseMarkModel entity) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired", new Object[] {});
		}
		entity.setVersion(DatabaseMarkHome.getDao().getNextVesionNo(sc.getDaoContext()));
		entity.setCreateTime(new Date());
		entity.setUpdateTime(new Date());

		// The record must be saved first, because the snapshot file name is the id that only
		// super.doCreate returns.
		UUID entityId = super.doCreate(sc, entity);
		markDatabase(sc, entity, entityId);
		return entityId;
	}

	/**
	 * Only the update time is refreshed here; the version and create time set at creation are left
	 * as they are, and the snapshot file is not rewritten.
	 */
	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, DatabaseMarkModel entity) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired", new Object[] {});
		}
		entity.setUpdateTime(new Date());
		super.doUpdate(sc, entityId, entity);
	}

	/**
	 * Deletes the record before the file; a file that is missing or can't be removed does not fail
	 * the delete.
	 */
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired", new Object[] {});
		}
		super.doDelete(sc, entityId);
		FileUtil.deleteFileSilently(DiskFileUtil.getLocalFile(getDatabaseMarkFilePath(entityId)));
	}

	/**
	 * Builds the SQL script that turns the second listed mark into the first. tableKeyColumnMap is
	 * a shared, mutable lookup that both parse calls below fill in further.
	 */
	@Override
	public FileResult getDiffSqlContent(ServiceContext sc, String[] entityIds) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired", new Object[] {});
		}
		// Provides the primary key columns per table; relation and duplication keys, and the new
		// snapshot's column types, are added to it later.
		Map<String, TableInfo> tableKeyColumnMap = DatabaseMarkHome.getDao().getAllTableKeyColumnMap(sc.getDaoContext());

		List<DatabaseMarkModel> list = DatabaseMarkHome.getDao().getItems(sc.getDaoContext(), entityIds);
		// The first returned item is treated as the newer snapshot and the second as the older
		// one, so the DAO's ordering of entityIds decides the direction of the script.
		DatabaseMarkModel newEntity = list.get(0);
		DatabaseMarkModel oldEntity = list.get(1);

		StringBuilder sb = new StringBuilder();
		// The old snapshot is parsed first, and only the new one writes its column types into
		// tableKeyColumnMap, so every value is formatted using the newer types.
		Table oldTable = getTableListByJson(sc, oldEntity, tableKeyColumnMap, false);
		Table newTable = getTableListByJson(sc, newEntity, tableKeyColumnMap, true);

		Set<String> systemTables = getAllSystemTables(sc, null);
		Set<String> ignoreTablesSet = getDatabaseMarkIgnoreTableSet(sc);

		Set<String> oldOrNew = new TreeSet<String>();
		oldOrNew.addAll(newTable.tableNameSet);
		oldOrNew.addAll(oldTable.tableNameSet);

		// Walks the union of both snapshots in sorted order; each table falls into exactly one
		// case: dropped, added, or present in both.
		for (String tableName : oldOrNew) {
			if (ignoreTablesSet.contains(tableName)) {
				continue;
			}
			if (!newTable.tableNameSet.contains(tableName) && oldTable.tableNameSet.contains(tableName)) {
				sb.append("drop table ").append(tableName).append(";\n\n");
				continue;
			}

			if (newTable.tableNameSet.contains(tableName) && !oldTable.tableNameSet.contains(tableName)) {

				// CREATE TABLE text comes from the live database through the DAO, not from the
				// snapshot, followed by one insert for each recorded row.
				sb.append(getCreateTableSql(sc, tableName)).append(";\n");

				// For a table that is not a system table this map is empty, because
				// getTableListByJson stores an empty dataMap for it, so no inserts are written.
				Map<RowKey, JSONObject> newDataMap = newTable.dataMap.get(tableName);
				TableInfo tc = tableKeyColumnMap.get(tableName);

				for (RowKey rk : newDataMap.keySet()) {
					JSONObject newColumnDataJson = newDataMap.get(rk);
					sb.append("insert into ").append(tableName).append(" set ");

					for (String fieldName : newColumnDataJson.keySet()) {
						String content = getFieldValueText(new Record(newColumnDataJson), fieldName, tc.columnTypeMap);
						sb.append(fieldName).append("=").append(content).append(", ");
					}
					// Removes the final ", " left after the last field assignment before ending
					// the statement.
					sb.delete(sb.length() - 2, sb.length()).append(";\n");
				}
				sb.append("\n");

				continue;
			}

			if (newTable.tableNameSet.contains(tableName) && oldTable.tableNameSet.contains(tableName)) {
				Map<String, JSONObject> oldColumnMap = oldTable.columnMap.get(tableName);
				Map<String, JSONObject> newColumnMap = newTable.columnMap.get(tableName);

				Map<RowKey, JSONObject> oldDataMap = oldTable.dataMap.get(tableName);
				Map<RowKey, JSONObject> newDataMap = newTable.dataMap.get(tableName);

				// Records the length so that a blank separator line is added only when this table
				// actually produced statements.
				int length = sb.length();
				sb.append(getCompareColumnDiffContent(oldColumnMap, newColumnMap));

				if (systemTables.contains(tableName)) {
					sb.append(getCompareDataDiffContent(sc, tableName, oldDataMap, newDataMap, tableKeyColumnMap));
				}
				if (length != sb.length()) {
					sb.append("\n");
				}
			}
		}

		// The name joins the old create time and version with the new create time and the new
		// entity's FVersion field, e.g. dbdiff-<old time>v3-<new time>v5.sql.
		StringBuilder fileName = new StringBuilder();
		fileName.append("dbdiff").append("-");
		fileName.append(oldEntity.getCreateTime()).append("v").append(oldEntity.getVersion()).append("-");
		fileName.append(newEntity.getCreateTime()).append("v").append(newEntity.getInt("FVersion")).append(".sql");

		return new FileResult(fileName.toString(), sb.toString());
	}

	/**
	 * Returns the tables that don't start with "Ts" or "Tw", in input order, skipping any name
	 * ending in I18n or Ad whose base name was already accepted.
	 */
	private List<String> getAllBuisnessTables(ServiceContext sc, Set<String> tableNames) {
		if (tableNames == null) {
			tableNames = getAllTables();
		}
		List<String> list = new ArrayList<String>();
		Set<String> set = new HashSet<String>();

		for (String tableName : tableNames) {

			if (tableName.startsWith("Ts") || tableName.startsWith("Tw")) {
				continue;
			} else if (tableName.endsWith("I18n") && set.contains(tableName.substring(0, tableName.length() - 4))) {
				continue;
			} else if (tableName.endsWith("Ad") && set.contains(tableName.substring(0, tableName.length() - 2))) {
				continue;
			}

			list.add(tableName);
			set.add(tableName);

		}
		return list;
	}

	/**
	 * Copies the default data source's table names into a TreeSet, so callers iterate them in
	 * sorted order and without duplicates.
	 */
	private Set<String> getAllTables() {
		Set<String> set = new TreeSet<String>();
		for (String tableName : MetadataUtil.getAllTables("default")) {
			set.add(tableName);
		}
		return set;
	}

	// system tables are the ones prefixed with "Ts" or "Tw"
	private Set<String> getAllSystemTables(ServiceContext sc, Set<String> tableNames) {
		if (tableNames == null) {
			tableNames = getAllTables();
		}
		Set<String> set = new HashSet<String>();
		for (String tableName : tableNames) {
			// Skips non-Ts/Tw names and any I18n or Ad table whose base name was already kept, the
			// same companion rule as for business tables.
			if (!(tableName.startsWith("Ts") || tableName.startsWith("Tw")) || (tableName.endsWith("I18n") && set.contains(tableName.substring(0, tableName.length() - 4)))
					|| (tableName.endsWith("Ad") && set.contains(tableName.substring(0, tableName.length() - 2)))) {
				continue;
			}
			set.add(tableName);
		}
		return set;
	}

	/**
	 * Gathers what the configuration screen needs: all markable tables, the ignore list, the saved
	 * duplication fields, and the system tables that still need duplication fields along with
	 * their column names.
	 */
	@Override
	public JSONObject getConfigJson(ServiceContext sc) {
		Set<String> tableNames = getAllTables();
		Set<String> systemTables = getAllSystemTables(sc, tableNames);
		Set<String> allTableSet = new TreeSet<String>();
		allTableSet.addAll(systemTables);
		allTableSet.addAll(getAllBuisnessTables(sc, tableNames));
		DuplicationTable duplicationTable = getNeedtoSetDuplicationTable(sc, systemTables);

		JSONObject js = new JSONObject();
		js.put("tables", allTableSet);
		js.put("ignoreTables", getDatabaseMarkIgnoreTableSet(sc));
		js.put("duplicationConfigsMap", getDuplicationTableColumnMap(sc));
		js.put("duplicationTables", duplicationTable.tableSet);
		js.put("tableColumnMap", duplicationTable.tableColumnsMap);
		return js;
	}

	/**
	 * System tables without a primary key or relation, together with each table's column names,
	 * offered for duplication-key configuration.
	 */
	private class DuplicationTable {
		private Set<String> tableSet = new TreeSet<String>();
		private Map<String, Set<String>> tableColumnsMap = new HashMap<String, Set<String>>();
	}

	/**
	 * Reads every row of the table through the export DAO and turns each Record into a JSONObject
	 * for the snapshot's "data" array.
	 */
	private JSONArray getTableData(ServiceContext sc, String tableName) {

		DataSet<?> dataSet = ExportHome.getDao().getTableData(sc.getDaoContext(), null, tableName);

		JSONArray js = new JSONArray();
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = dataSet.iterator(); iterator.hasNext();) {
			Record rd = (Record) iterator.next();
			js.put(rd.toJsonObject());
		}
		return js;
	}

	/**
	 * Maps each configured table to its saved duplication field names; if a table name occurs
	 * twice, the later entry replaces the earlier.
	 */
	private Map<String, List<String>> getDuplicationTableColumnMap(ServiceContext sc) {
		DataSet<DatabaseMarkDuplicationModel> ds = DatabaseMarkHome.getDao().getDuplicationTableColumnMap(sc.getDaoContext());
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (DatabaseMarkDuplicationModel entity : ds) {
			map.put(entity.getTableName(), entity.getFieldNames());
		}
		return map;
	}

	// tables with neither a primary key nor a relation need key columns configured by hand
	private DuplicationTable getNeedtoSetDuplicationTable(ServiceContext sc, Set<String> systemTables) {

		// Metadata for all tables is fetched once up front, rather than per table.
		Map<String, List<String>> relationMap = getRelationMap(sc);

		Map<String, List<DatabaseColumn>> tableColumnMap = MetadataUtil.getAllColumns("default");
		Map<String, DatabaseKey> tablePkMap = MetadataUtil.getAllPrimaryKeys("default");
		DialectRule rule = DialectRule.getInstance(MetadataUtil.getDialectName("default"));

		DuplicationTable dt = new DuplicationTable();

		for (String tableName : systemTables) {
			TableInfo info = new TableInfo();
			info.setTableName(tableName);
			DatabaseKey pk = tablePkMap.get(tableName);
			info.setKeyColumn(pk == null ? null : pk.getColumns());

			// An unconvertible column type aborts the whole configuration request with a
			// SystemException naming table.column and its raw type.
			for (DatabaseColumn c : tableColumnMap.get(tableName)) {
				String type = rule.getColumnJeedSqlType(c);
				if (type == null) {
					Object[] args = new Object[] { c.getTable() + "." + c.getName(), c.getType() };
					throw new SystemException(JsqlExceptionCode.RAW_TYPE_NOT_CONVERTABLE, args);
				}
				// Normalises "uuid" and every "varchar..." type to "varchar", the same mapping
				// getFieldValueText applies.
				if ("uuid".equals(type)) {
					type = "varchar";
				} else if (type.startsWith("varchar")) {
					type = "varchar";
				}

				info.columnTypeMap.put(c.getName(), type);
				info.columnSet.add(c.getName());

			}

			// Only a table with neither a relation entry nor a primary key is offered for
			// duplication configuration.
			if (!relationMap.containsKey(tableName) && pk == null) {
				dt.tableSet.add(tableName);
				dt.tableColumnsMap.put(tableName, info.columnSet);
			}
		}
		return dt;
	}

	/**
	 * Keeps, per table, the Field1 and Field2 of its first relation only; these two fields then
	 * serve as that table's row key.
	 */
	private Map<String, List<String>> getRelationMap(ServiceContext sc) {
		DataSet<RelationModel> ds = DatabaseMarkHome.getDao().getRelation(sc.getDaoContext());
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (RelationModel entity : ds) {
			List<String> list = null;
			String tableName = entity.getTable();
			if (!map.containsKey(tableName)) {
				list = new ArrayList<String>();
				list.add(entity.getField1());
				list.add(entity.getField2());
				map.put(tableName, list);
			}
		}
		return map;
	}

	/**
	 * Loads the configured ignore list into a sorted set; an empty result means no table is
	 * ignored.
	 */
	private Set<String> getDatabaseMarkIgnoreTableSet(ServiceContext sc) {
		Set<String> set = new TreeSet<String>();
		DataSet<DatabaseMarkIgnoreTableModel> ds = DatabaseMarkHome.getDao().getIgnoredDatabaseMarkTables(sc.getDaoContext());
		for (DatabaseMarkIgnoreTableModel entity : ds) {
			set.add(entity.getTableName());
		}
		return set;
	}

	/**
	 * Delegates to the DAO, which produces the DDL from the live database.
	 */
	private String getCreateTableSql(ServiceContext sc, String tableName) {
		return DatabaseMarkHome.getDao().getCreateTableSql(sc.getDaoContext(), tableName);
	}

	/**
	 * Compares the rows of one system table by RowKey. Keys found only in the old map become
	 * deletes, keys found only in the new map become inserts, and keys in both become an update of
	 * the fields that changed.
	 */
	private String getCompareDataDiffContent(ServiceContext sc, String tableName, Map<RowKey, JSONObject> oldDataMap, Map<RowKey, JSONObject> newDataMap, Map<String, TableInfo> tableKeyColumnMap) {

		StringBuilder sb = new StringBuilder();

		TableInfo tc = tableKeyColumnMap.get(tableName);

		// Deletes are all written before any insert or update for this table.
		for (RowKey rk : oldDataMap.keySet()) {
			if (!newDataMap.containsKey(rk)) {
				sb.append("delete from ").append(tableName);
				setWhere(tc, rk, sb);
				sb.append(";\n");
			}
		}

		// Inserts list every field of the new row; an update is started only when a first field
		// differs, and the where clause comes from the row key.
		for (RowKey rk : newDataMap.keySet()) {
			JSONObject newColumnDataJson = newDataMap.get(rk);
			if (!oldDataMap.containsKey(rk)) {

				sb.append("insert into ").append(tableName).append(" set ");

				for (String fieldName : newColumnDataJson.keySet()) {
					String content = getFieldValueText(new Record(newColumnDataJson), fieldName, tc.columnTypeMap);
					sb.append(fieldName).append("=").append(content).append(", ");
				}
				sb.delete(sb.length() - 2, sb.length()).append(";\n");

			} else {
				JSONObject oldColunmDataJson = oldDataMap.get(rk);

				boolean isEmpty = true;
				for (String fieldName : oldColunmDataJson.keySet()) {
					// Fields present in both rows with differing values are written, and a field of
					// a current column missing from the new row is written as null. Fields that exist
					// only in the new row produce no update.
					if (newColumnDataJson.has(fieldName) ? !newColumnDataJson.get(fieldName).equals(oldColunmDataJson.get(fieldName)) : tc.columnSet.contains(fieldName)) {
						if (isEmpty) {
							sb.append("update ").append(tableName).append(" set ");
							isEmpty = false;
						}
						String content = getFieldValueText(new Record(newColumnDataJson), fieldName, tc.columnTypeMap);
						sb.append(fieldName).append("=").append(content).append(", ");
					}
				}
				if (!isEmpty) {
					sb.delete(sb.length() - 2, sb.length());
					setWhere(tc, rk, sb);
					sb.append(";\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Appends a where clause over the key columns, e.g. keys [FId, FCode] with values [x,
	 * JSONObject.NULL] give " where FId=<x as text> and FCode is null".
	 */
	private void setWhere(TableInfo tc, RowKey rk, StringBuilder sb) {
		boolean isEmpty = true;
		for (int i = 0; i < tc.getKeyColumn().length; i++) {
			Record record = null;
			// A key value stored as JSON null, or the string "null" that setDataMap records for a
			// missing key field, is matched with "is null".
			if ("null".equals(rk.fieldValues[i]) || JSONObject.NULL.equals(rk.fieldValues[i])) {
				sb.append(isEmpty ? " where " : "").append(tc.getKeyColumn()[i]).append(" is null and ");
				isEmpty = false;
			} else {
				if (isEmpty) {
					sb.append(" where ");
				}

				String fieldName = tc.getKeyColumn()[i];
				Object value = rk.fieldValues[i];

				record = new Record();
				record.put(fieldName, value);
				sb.append(fieldName).append("=").append(getFieldValueText(record, fieldName, tc.columnTypeMap)).append(" and ");
				isEmpty = false;
			}
		}

		if (!isEmpty) {
			// Removes the trailing " and " (five characters); with zero key columns nothing was
			// appended, so nothing is removed.
			sb.delete(sb.length() - 5, sb.length());
		}
	}

	// identifies a data row by the values of its key columns
	private class RowKey {
		/**
		 * Values are in key-column order; setDataMap never stores Java null here, which hashCode
		 * and equals rely on since they call methods on every element.
		 */
		private Object[] fieldValues;

		/**
		 * Sums the element hashes, so keys that are equal always hash the same; the sum ignores
		 * order, but equals still compares position by position.
		 */
		@Override
		public int hashCode() {
			int hash = 0;
			for (int i = 0; i < fieldValues.length; i++) {
				hash += fieldValues[i].hashCode() + fieldValues[i].hashCode();
			}
			return hash;
		}

		/**
		 * Compares element by element over this key's length, so both keys must come from the same
		 * key-column array.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof RowKey)) {
				return false;
			}
			RowKey rk = (RowKey) o;
			for (int i = 0; i < fieldValues.length; i++) {
				if (!fieldValues[i].equals(rk.fieldValues[i])) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Turns one field of a row into SQL literal text, with the column's type taken from
	 * columnTypeMap.
	 */
	private String getFieldValueText(Record colunmnDataRecord, String fieldName, Map<String, String> columnTypeMap) {
		// A null value is the SQL null literal, as in the export; the processors format values only.
		if (colunmnDataRecord.get(fieldName) == null) {
			return "null";
		}
		// Needs a type for every non-null field; uuid and varchar variants are reduced to
		// "varchar" before formatting by ExportUtil.
		String type = columnTypeMap.get(fieldName);
		if ("uuid".equals(type)) {
			type = "varchar";
		} else if (type.startsWith("varchar")) {
			type = "varchar";
		}
		return ExportUtil.getFieldText(colunmnDataRecord, type, fieldName);
	}

	/**
	 * Both maps use "table,column" keys; it emits drops for columns gone from the new map, adds
	 * for new columns, and a type change where the stored type strings differ.
	 */
	private String getCompareColumnDiffContent(Map<String, JSONObject> oldColumnMap, Map<String, JSONObject> newColumnMap) {
		StringBuilder sb = new StringBuilder();
		for (String key : oldColumnMap.keySet()) {
			// Example: key "TsUser,FName" splits into table "TsUser" and column "FName".
			String[] tableNameAndColumnName = key.split(",");
			String tableName = tableNameAndColumnName[0];
			String columnName = tableNameAndColumnName[1];
			if (!newColumnMap.containsKey(key)) {
				sb.append("alter table ").append(tableName).append(" drop ").append(columnName).append(";\n");
			}
		}

		for (String key : newColumnMap.keySet()) {
			String[] tableNameAndColumnName = key.split(",");
			String tableName = tableNameAndColumnName[0];
			String columnName = tableNameAndColumnName[1];
			String columnType = newColumnMap.get(key).getString("type");
			if (!oldColumnMap.containsKey(key)) {

				sb.append("alter table ").append(tableName).append(" add ").append(columnName).append(" ");
				sb.append(columnType).append(";\n");
				continue;
			}

			if (!columnType.equals(oldColumnMap.get(key).getString("type"))) {
				sb.append("alter table ").append(tableName).append(" alter ").append(columnName);
				sb.append(" set data type ").append(columnType).append(";\n");
			}
		}
		return sb.toString();

	}

	/**
	 * Reads one snapshot file into a Table. When isSetTableColumnMap is true it also records each
	 * column's type and name in tableKeyColumnMap; relation or duplication keys are written into
	 * that map regardless of the flag.
	 */
	private Table getTableListByJson(ServiceContext sc, DatabaseMarkModel entity, Map<String, TableInfo> tableKeyColumnMap, boolean isSetTableColumnMap) {
		String filePath = getDatabaseMarkFilePath(entity.getId());
		String fileContent = null;
		try {
			fileContent = DiskFileUtil.readTextFile(filePath);
		} catch (Exception e) {
			// Any read failure is reported as FILE_NOT_FOUND with the path, and the original
			// exception is dropped.
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, new Object[] { filePath });
		}
		JSONArray tables = new JSONObject(fileContent).getJSONArray("tables");

		Table table = new Table();

		// Relations, duplication config and the system table list are read now, from the current
		// database, not from the time of the snapshot.
		Map<String, List<String>> duplicationTableColumnMap = getDuplicationTableColumnMap(sc);
		Map<String, List<String>> relationMap = getRelationMap(sc);
		Set<String> systemTables = getAllSystemTables(sc, null);

		for (Object tableObj : tables) {
			JSONObject tableJson = (JSONObject) tableObj;
			String tableName = tableJson.getString("tableName");
			table.tableNameSet.add(tableName);

			Map<String, JSONObject> columnMap = new HashMap<String, JSONObject>();
			Map<RowKey, JSONObject> dataMap = new HashMap<RowKey, JSONObject>();
			table.tableNameSet.add(tableName);

			for (Object columnObj : tableJson.getJSONArray("columns")) {
				JSONObject columnJson = (JSONObject) columnObj;

				String fieldName = columnJson.getString("name");
				String type = columnJson.getString("type");

				columnMap.put(tableJson.getString("tableName") + "," + fieldName, columnJson);
				// Creates the TableInfo on first sight, so that later type lookups and relation or
				// duplication keys have an entry to fill.
				if (isSetTableColumnMap) {
					if (!tableKeyColumnMap.containsKey(tableName)) {
						tableKeyColumnMap.put(tableName, new TableInfo());
					}
					tableKeyColumnMap.get(tableName).columnTypeMap.put(fieldName, type);
					tableKeyColumnMap.get(tableName).columnSet.add(fieldName);
				}
			}

			table.columnMap.put(tableName, columnMap);

			if (systemTables.contains(tableName)) {

				// rows are keyed by primary key, else by relation fields, else by configured duplication fields
				for (Object dataObj : tableJson.getJSONArray("data")) {
					JSONObject dataJson = (JSONObject) dataObj;
					// A key column array, whether a primary key or one stored by an earlier row,
					// takes precedence; rows of a table with no key source are not added to
					// dataMap at all.
					TableInfo tc = tableKeyColumnMap.get(tableName);
					if (tc != null && tc.getKeyColumn() != null) {
						setDataMap(dataMap, dataJson, tc.getKeyColumn());
						continue;
					}

					List<String> fields;

					if ((fields = relationMap.get(tableName)) != null) {
						String[] keyColumns = fields.toArray(new String[]{});
						setDataMap(dataMap, dataJson, keyColumns);
						if (!tableKeyColumnMap.containsKey(tableName)) {
							tableKeyColumnMap.put(tableName, new TableInfo());
						}
						// Stores the relation fields as the table's key, so the next rows, the
						// second parse and setWhere all use the same columns.
						tableKeyColumnMap.get(tableName).setKeyColumn(keyColumns);

					} else if ((fields = duplicationTableColumnMap.get(tableName)) != null) {
						String[] keyColumns = fields.toArray(new String[]{});
						setDataMap(dataMap, dataJson, keyColumns);
						if (!tableKeyColumnMap.containsKey(tableName)) {
							tableKeyColumnMap.put(tableName, new TableInfo());
						}
						tableKeyColumnMap.get(tableName).setKeyColumn(keyColumns);
					}
				}
			}

			table.dataMap.put(tableName, dataMap);
		}

		return table;

	}

	/**
	 * Builds a RowKey from the row's key fields and stores the row under it; a later row with the
	 * same key replaces the earlier one.
	 */
	private void setDataMap(Map<RowKey, JSONObject> dataMap, JSONObject objd, String[] keyColumns) {
		RowKey rk = new RowKey();
		rk.fieldValues = new Object[keyColumns.length];
		for (int i = 0; i < keyColumns.length; i++) {
			if (objd.has(keyColumns[i])) {
				rk.fieldValues[i] = objd.get(keyColumns[i]);
			} else {
				// A missing key field gets the string "null", which setWhere then renders as "is
				// null".
				rk.fieldValues[i] = "null";
			}
		}
		dataMap.put(rk, objd);
	}

	/**
	 * Only the administrator may save. The duplication config maps each table name to a JSON array
	 * of field names.
	 */
	@Override
	public void saveConfig(ServiceContext sc, String[] ignoreMarkDatabaseTables, JSONObject duplicationConfigsJson) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired", new Object[] {});
		}

		DaoContext dc = sc.getDaoContext();

		List<Map<String, Object>> duplicationConfigList = new ArrayList<Map<String, Object>>();
		for (String tableName : duplicationConfigsJson.keySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			JSONArray jsonArray = JsonUtil.getJsonArray(duplicationConfigsJson, tableName);
			item.put("tableName", tableName);

			// Joins the fields with commas and removes all spaces, e.g. ["FCode", " FName"]
			// becomes "FCode,FName".
			item.put("fields", StringUtil.join(jsonArray.toList(), ",").replaceAll(" ", ""));
			duplicationConfigList.add(item);
		}
		// The ignore list is saved before the duplication configuration, each through its own DAO
		// call.
		DatabaseMarkHome.getDao().setIgnoredDatabaseMarkTables(dc, ignoreMarkDatabaseTables);
		DatabaseMarkHome.getDao().setDatabaseMarkDuplication(dc, duplicationConfigList);
	}

}
