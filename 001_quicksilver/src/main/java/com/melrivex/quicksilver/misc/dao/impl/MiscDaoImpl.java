/*
 * Implements those data-access operations with SQL sent through executors chosen by data-source
 * id, or through the default executor for the framework's own Ts tables. Graph data and the CORS
 * list are replaced wholesale, with a delete followed by batch inserts. Index management inspects
 * the live schema, then derives single-column candidates from four metadata queries. It then diffs
 * the candidates against existing indexes to build add and drop lists, and only indexes whose
 * names carry the auto prefix are ever dropped. The cached CORS set depends on setCorsWhiteList
 * clearing its cache entry.
 */
package com.melrivex.quicksilver.misc.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.type.CallResult;
import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.misc.dao.MiscDao;
import com.melrivex.quicksilver.misc.model.GraphLineModel;
import com.melrivex.quicksilver.misc.model.GraphNodeModel;
import com.melrivex.quicksilver.misc.model.ModuleVersionModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiscDaoImpl extends BaseDaoImpl implements MiscDao {

	private static final Logger logger = LoggerFactory.getLogger(MiscDaoImpl.class);
	
	/**
	 * Name prefix marking indexes generated here; the removal list keeps only indexes with this
	 * prefix, so indexes named any other way are never dropped.
	 */
	private static final String AUTO_INDEX_PREFIX = "~QsAutoIndex_";
	
	@Override
	public boolean exists(DaoContext dc, String dataSource, String table, String keyField, Object key, String valueField, Object value) {
		// The table and field names are concatenated into the SQL, and only the values are bound
		// as parameters.
		String sql = "select 1 from " + table + " where " + valueField + " = ?";
		if (key == null) {
			return getExecutor(dataSource).exists(sql + " limit 1", value);
		} else {
			sql = sql + " and " + keyField + " <> ?";
			return getExecutor(dataSource).exists(sql + " limit 1", value, key);
		}
	}
	
	@Override
	public int execute(DaoContext dc, String dataSource, String sql, Object... args) {
		return getExecutor(dataSource).execute(sql, args);
	}
	
	@Override
	public CallResult<Record> callProcedure(DaoContext dc, String dataSource, String sql, int offset, int limit, Object... args) {
		return getExecutor(dataSource).call(Record.class, sql, offset, limit, args);
	}
	
	@Override
	public boolean exists(DaoContext dc, String dataSource, String sql, Object... args) {
		return getExecutor(dataSource).exists(sql, args);
	}
	
	@Override
	public int getNextIndex(DaoContext dc, UUID unitId) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String sql = "select max(" + unit.getIndexField() + ") from " + unit.getTable();
		// Returns one more than the current maximum of the unit's index field, taken from that
		// unit's own table and data source.
		return getExecutor(unit.getDataSource()).getInt(sql) + 1;
	}

	@Override
	public UUID[] getMasterEntityIds(DaoContext dc, UUID unitId, UUID[] entityIds) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// Builds a placeholder list sized to entityIds.length and binds the ids to it; distinct
		// collapses entities that share a master into one id.
		String sql = " select distinct " + unit.getMasterField() + " from " + unit.getTable() +
					 " where " + unit.getKeyField() + " in (" + StringUtil.join("?",entityIds.length) + ")";
		return ArrayUtil.toArray(UUID.class, getExecutor(unit.getDataSource()).getUuidList(sql, (Object[])entityIds));
	}

	@Override
	public boolean isValueUnique(DaoContext dc, String dataSource, String table, String keyField, UUID entityId, Map<String, Object> map) {
		List<ParamSql> list = new ArrayList<>();
		// Each map entry becomes a "field = ?" condition with its value bound; SqlUtil.join merges
		// them into one where clause and parameter array.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			list.add(new ParamSql(entry.getKey()+" = ?", entry.getValue()));
		}
		if (entityId != null) {
			list.add(new ParamSql(keyField+" <> ?", entityId));
		}
		
		ParamSql where = SqlUtil.join(list);
		String sql = "select 1 from " + table + " where " + where.getSql() + " limit 1";
		// Negated because a matching row means the values are already taken.
		return ! getExecutor(dataSource).exists(sql, where.getParameterArray());
	}
	
	@Override
	public List<GraphNodeModel> getGraphNodes(DaoContext dc, UUID graphId) {
		String sql = "select * from TsGraphNode where FGraphId=?";
		return getExecutor().getObjectList(GraphNodeModel.class, sql, graphId);
	}

	@Override
	public List<GraphLineModel> getGraphLines(DaoContext dc, UUID graphId) {
		String sql = "select * from TsGraphLine where FGraphId=?";
		return getExecutor().getObjectList(GraphLineModel.class, sql, graphId);
	}
	
	@Override
	public JSONObject getGraphJson(DaoContext dc, UUID graphId) {
		JSONArray nodes = new JSONArray();
		// Reads through MiscHome.getDao() rather than this, so these calls go through whatever
		// instance that returns; each stored content string is parsed back into one JSON object.
		for (GraphNodeModel node : MiscHome.getDao().getGraphNodes(dc, graphId)) {
			nodes.put((JSONObject) JsonUtil.parse(node.getContent()));
		}
		
		JSONArray lines = new JSONArray();
		for (GraphLineModel line : MiscHome.getDao().getGraphLines(dc, graphId)) {
			lines.put((JSONObject) JsonUtil.parse(line.getContent()));
		}
		
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "nodes", nodes);
		JsonUtil.put(json, "lines", lines);
		return json;
	}

	@Override
	public void saveGraphJson(DaoContext dc, UUID graphId, JSONObject json) {
		Executor exec = getExecutor();
		// The delete always runs, so a missing or empty "nodes" array leaves the graph with no
		// nodes.
		exec.execute("delete from TsGraphNode where FGraphId=?", graphId);
		
		JSONArray nodes = JsonUtil.getJsonArray(json, "nodes", false);
		if (nodes != null && nodes.length() > 0) {
			String sql = "insert into TsGraphNode set FId=?, FGraphId=?, FContent=?";
			Object[][] args = new Object[nodes.length()][];
			for (int i=0; i<args.length; i++) {
				String content = JsonUtil.getJsonObject(nodes, i).toString();
				// Every save gives each row a fresh random FId, so row ids do not persist across
				// saves.
				args[i] = new Object[] {UuidUtil.randomUuid(),graphId,content};
			}
			exec.executeBatch(sql, args);
		}
		
		// Lines are replaced after nodes, with the same rule: an absent or empty "lines" array
		// just clears them.
		exec.execute("delete from TsGraphLine where FGraphId=?", graphId);
		JSONArray lines = JsonUtil.getJsonArray(json, "lines", false);
		if (lines != null && lines.length() > 0) {
			String sql = "insert into TsGraphLine set FId=?, FGraphId=?, FContent=?";
			Object[][] args = new Object[lines.length()][];
			for (int i=0; i<args.length; i++) {
				String content = JsonUtil.getJsonObject(lines, i).toString();
				args[i] = new Object[] {UuidUtil.randomUuid(),graphId,content};
			}
			exec.executeBatch(sql, args);
		}
	}	

	@Override
	public DataSet<?> getDataSet(DaoContext dc, String dataSource, String sql, Object... args) {
		return getExecutor(dataSource).getDataSet(sql, args);
	}
	
	@Override
	public List<UUID> getUuidList(final DaoContext dc, String dataSource, String sql, Object... args) {
		return getExecutor(dataSource).getUuidList(sql, args);
	}

	@Override
	public List<ModuleVersionModel> getModuleVersionItems(DaoContext dc) {
		String sql = "select * from TsModuleVersion";
		return getExecutor().getObjectList(ModuleVersionModel.class, sql);
	}
	
	@Override
	public UUID putLongUrlArguments(DaoContext dc, JSONObject arguments) {
		// The key is random and the row is stamped with the current time, which cleanOldData later
		// uses to expire it.
		UUID key = UuidUtil.randomUuid();
		String sql = "insert into TsLongUrlArguments set FId=?, FArguments=?, FTime=?";
		getExecutor().execute(sql, key, arguments.toString(), new Date());
		return key;
	}
	
	@Override
	public JSONObject getLongUrlArguments(DaoContext dc, UUID key) {
		// Polls up to 5 times and sleeps only between attempts, for 2s, 4s, 8s and then 16s, which
		// is 30s at most. If the row never appears, it returns null.
		int sleepMillis = 2000;
		int tryCount = 5;
		for (int i=0; i<tryCount; i++) {
			String sql = "select FArguments from TsLongUrlArguments where FId=?";
			String text = getExecutor().getString(sql, key);
			if (! StringUtil.isEmpty(text)) {
				return (JSONObject) JsonUtil.parse(text);
			}
			
			if (i < tryCount-1) {
				try {
					Thread.sleep(sleepMillis);
					sleepMillis *= 2;
				} catch (InterruptedException e) {
					// An interruption aborts the polling and is rethrown wrapped as a runtime
					// exception.
					throw ExceptionUtil.getRuntimeException(e);
				}
			}
		}
		
		return null;
	}

	@Override
	public DatabaseIndex[] getDatabaseIndexes(DaoContext dc, String dataSource) {
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(dataSource);
			// The connection is opened only for the inspection and closed in finally, even when
			// inspection throws.
			return DatabaseInspector.getInstance(cn).getAllIndexes();
		} finally {
			Closer.close(cn);
		}
	}

	@Override
	public DatabaseKey[] getDatabaseKeys(DaoContext dc, String dataSource) {
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(dataSource);
			return DatabaseInspector.getInstance(cn).getAllKeys();
		} finally {
			Closer.close(cn);
		}
	}

	@Override
	public List<DatabaseIndex> getRecommendedDatabaseIndexes(DaoContext dc, String dataSource) {
		return getDatabaseIndexesToAddAndRemove(dc, dataSource)[0];
	}

	/**
	 * Returns a two-element array: element 0 holds indexes to create, element 1 holds auto-named
	 * indexes to drop.
	 */
	private List<DatabaseIndex>[] getDatabaseIndexesToAddAndRemove(DaoContext dc, String dataSource) {
		// get existing indexes and table/column infos 
		Set<DatabaseIndex> existingIndexes = new HashSet<>();
		Set<String> existingIndexNames = new HashSet<>();
		Set<String> validColumns = new HashSet<>();
		boolean supportDescIndex = true;
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(dataSource);
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			// When the database lacks descending indexes, every candidate column is later built
			// ascending.
			supportDescIndex = inspector.supportDescendingIndex();

			for (DatabaseIndex index : inspector.getAllIndexes()) {
				existingIndexes.add(index);
				existingIndexNames.add(index.getName());
			}
			
			for (Map.Entry<String,DatabaseColumn[]> entry : inspector.getAllColumns().entrySet()) {
				String table = entry.getKey();
				for (DatabaseColumn column : entry.getValue()) {
					// Columns are keyed as "table:column", so a candidate is kept only if that
					// column really exists in the live schema.
					validColumns.add(table + ":" + column.getName());
				}
			}
		} finally {
			Closer.close(cn);
		}

		Set<DatabaseIndex> recommendedIndexes = new HashSet<>();
		Executor exec = getExecutor();
		
		String sql = " select TsUnit.FTable, TsField.FName from TsField inner join TsUnit on TsUnit.FId = TsField.FUnitId"
				   + " where TsUnit.FDataSource = ? and TsField.FSourceType = ? and TsField.FType = ?"
				   + " order by TsUnit.FTable, TsField.FName";
		Object[] args = {dataSource, "local", "EntityBox"};
		for (Record r : exec.getRecordList(sql, args)) {
			// sample: recommend index for Person.Employer (EntityBox), TsField.FName=FEmployer, TsField.FTable=TPerson
			String table = r.getString("FTable");
			String column = r.getString("FName");

			if (validColumns.contains(table+":"+column)) {
				// Passing existingIndexNames means each name generated in this pass is also
				// reserved, so two candidates never share a name.
				DatabaseIndex index = new DatabaseIndex(getRandomIndexName(existingIndexNames), table);
				index.addColumn(column);
				recommendedIndexes.add(index);
			}
		}
		
		sql = " select * from TsRelation where FType = ?"
			+ " and exists (select * from TsUnit where FId = TsRelation.FUnitId1 and FDataSource = ?)"
			+ " and exists (select * from TsUnit where FId = TsRelation.FUnitId2 and FDataSource = ?)";
		args = new Object[] {"table", dataSource, dataSource};
		for (RelationModel relation : exec.getObjectList(RelationModel.class, sql, args)) {
			// sample: recommend index for TPersonEmployer.(FPerson,FEmployer)
			String table = relation.getTable();
			// Table-type relations yield one separate single-column index per side, not one
			// composite index.
			String[] columns = {relation.getField1(), relation.getField2()};
			for (String column : columns) {
				if (validColumns.contains(table+":"+column)) {
					DatabaseIndex index = new DatabaseIndex(getRandomIndexName(existingIndexNames), table);
					index.addColumn(column);
					recommendedIndexes.add(index);
				}
			}
		}
		
		sql = " select TsUnit.FTable, TsField.FName, TsOrderField.FDirection from TsOrderField"
			+ " inner join TsUnit on TsUnit.FId = TsOrderField.FContextId"
			+ " inner join TsField on TsField.FUnitId = TsUnit.FId and TsField.FName = TsOrderField.FFieldName"
			+ " where TsUnit.FDataSource = ? and TsField.FSourceType = ?"
			+ " and TsField.FType in (?,?,?,?,?,?,?)"
			+ " order by TsUnit.FTable, TsOrderField.FIndex";
		args = new Object[] {dataSource, "local",
							 "InputBox-Integer","InputBox-BigInt","InputBox-Percent","InputBox-Double","InputBox-Text",
						 	 "DateBox-Date","DateBox-DateTime"};
		for (Record r : exec.getRecordList(sql, args)) {
			// sample: recommend index for TOrder.(FOrderDate DESC,FCreateTime DESC,FIndex)
			String table = r.getString("FTable");
			String column = r.getString("FName");
			
			if (validColumns.contains(table+":"+column)) {
				DatabaseIndex index = new DatabaseIndex(getRandomIndexName(existingIndexNames), table);
				// DESC is used only when the database supports it and the order field's FDirection
				// is true; otherwise ASC.
				String direction = supportDescIndex && r.getBoolean("FDirection") ? "DESC" : "ASC";
				index.addColumn(column, direction);
				recommendedIndexes.add(index);
			}
		}
		
		sql = " select distinct TsUnit.FTable, TsField.FName, TsOrderField.FDirection from TsOrderField"
			+ " inner join TsQuerySchema on TsQuerySchema.FId = TsOrderField.FContextId"
			+ " inner join TsUnit on TsUnit.FId = TsQuerySchema.FUnitId"
			+ " inner join TsField on TsField.FUnitId = TsUnit.FId and TsField.FName = TsOrderField.FFieldName"
			+ " where TsUnit.FDataSource = ? and TsField.FSourceType = ?"
			+ " and TsField.FType in (?,?,?,?,?,?,?)"
			+ " and TsQuerySchema.FPublic = 1 and TsQuerySchema.FVisible = 1 and TsQuerySchema.FTemp = 0"
			+ " order by TsUnit.FTable, TsField.FName";
		
		// Reuses the previous nine arguments: the data source, "local" and the seven field types
		// fill the 2 + 7 placeholders of this query too.
		for (Record r : exec.getRecordList(sql, args)) {
			// sample: recommend index for TOrder.(FOrderDate DESC,FCreateTime DESC,FDescription)
			String table = r.getString("FTable");
			String column = r.getString("FName");
			
			if (validColumns.contains(table+":"+column)) {
				DatabaseIndex index = new DatabaseIndex(getRandomIndexName(existingIndexNames), table);
				String direction = supportDescIndex && r.getBoolean("FDirection") ? "DESC" : "ASC";
				index.addColumn(column, direction);
				recommendedIndexes.add(index);
			}
		}

		// Both differences rely on DatabaseIndex equality to decide whether a candidate matches an
		// existing index.
		List<DatabaseIndex> addList = ListUtil.toList(SetUtil.subtract(recommendedIndexes, existingIndexes));
		List<DatabaseIndex> removeList = ListUtil.toList(SetUtil.subtract(existingIndexes, recommendedIndexes));
		Collections.sort(addList);
		Collections.sort(removeList);
		// Iterates backwards so removing an element does not shift the ones not yet visited.
		for (int i=removeList.size()-1; i>=0; i--) {
			if (! removeList.get(i).getName().startsWith(AUTO_INDEX_PREFIX)) {
				removeList.remove(i);
			}
		}

		List<DatabaseIndex>[] lists = new List[] {addList,removeList};
		return lists;
	}
	
	@Override
	public String getRandomIndexName(Set<String> existingIndexNames) {
		Random rand = new Random();
		String name;
		do {
			// nextInt(1000000) gives 0 to 999999; the loop left-pads to six digits, e.g. 4217
			// becomes "004217" and the name "~QsAutoIndex_004217". It retries until the name is
			// unused.
			String number = "" + Math.abs(rand.nextInt(1000000));
			while (number.length() < 6) {
				number = "0" + number;
			}
			name = AUTO_INDEX_PREFIX + number;
		} while (existingIndexNames.contains(name));
		
		existingIndexNames.add(name);
		return name;
	}
	
	@Override
	public void createRecommendedDatabaseIndexes(DaoContext dc, String dataSource) {
		List<DatabaseIndex> indexes = getRecommendedDatabaseIndexes(dc, dataSource);
		createDatabaseIndexes(dc, dataSource, indexes);
	}

	@Override
	public void autoManageDatabaseIndexes(DaoContext dc) {
		try {
			// One try covers every data source, so the first failure stops work on the rest and is
			// only logged.
			for (String dataSource : TransactionHome.getTransactionProvider().getDataSourceIds()) {
				// Creations run before drops for each data source.
				List<DatabaseIndex>[] pair = getDatabaseIndexesToAddAndRemove(dc, dataSource);
				createDatabaseIndexes(dc, dataSource, pair[0]);
				
				Executor exec = getExecutor(dataSource);
				for (DatabaseIndex index : pair[1]) {
					String sql = "drop index " + index.getName() + " on " + index.getTable();
					exec.execute(sql);
				}
			}
		} catch (Exception e) {
			logger.error("Error occurs while auto managing database indexes.", e);
		}
	}
	
	private void createDatabaseIndexes(DaoContext dc, String dataSource, List<DatabaseIndex> indexes) {
		Executor exec = getExecutor(dataSource);
		for (DatabaseIndex index : indexes) {
			StringBuilder sql = new StringBuilder();
			sql.append("create index ").append(index.getName());
			sql.append(" on ").append(index.getTable()).append("(");
			// fields
			for (DatabaseIndex.Column column : index.getColumns()) {
				// A trailing '(' means no column has been written yet, so the separator is skipped
				// for the first column. Example: "create index ~QsAutoIndex_004217 on
				// TOrder(FOrderDate desc)".
				if (sql.charAt(sql.length()-1) != '(') {
					sql.append(", ");
				}
				sql.append(column.getName());
				if (column.isDescendent()) {
					sql.append(" desc");
				}
			}
			sql.append(")");
			
			exec.execute(sql.toString());
		}
	}
	
	@Override
	public void cleanOldData(DaoContext dc) {
		try {
			String sql = "delete from TsLongUrlArguments where FTime < ?";
			// The cutoff is now shifted by -24 units through DateUtil.add; rows stamped before it
			// are deleted, and any failure is logged rather than thrown.
			Date time = DateUtil.add(new Date(), 10, -24L);
			getExecutor().execute(sql, time);
		} catch (Exception e) {
			logger.error("Error occurs while clean old data.", e);
		}
	}
	
	@Override
	public void testDatabaseConnection(DaoContext dc) {
		String sql = "select 1 from TsDual limit 1";
		// The result is discarded; the call exists to throw if the query cannot run.
		getExecutor().getInt(sql);
	}

	@Override
	public List<String> getEnabledJocketEndpoints(DaoContext dc) {
		try {
			String sql = "select distinct FClassName from TsJocketEndpoint where FEnabled = 1";
			// Any failure, not only a missing table, is logged and turns into an empty list.
			return getExecutor().getStringList(sql);
		} catch (Exception e) {
			logger.warn("Table 'TsJocketEndpoint' not exists, please update to the latest version", e);
			return new ArrayList<>();
		}
	}

	@Override
	public List<String> getCorsWhiteList(DaoContext dc) {
		String sql = "select FOrigin from TsCorsOrigin where FAllowed = 1 order by FIndex";
		// Ordering by FIndex returns origins in the order setCorsWhiteList stored them.
		return getExecutor().getStringList(sql);
	}
	
	@Override
	@CacheResult(region="qs_misc",key="corsWhiteListSet")
	public Set<String> getCorsWhiteListSet(DaoContext dc) {
		return new HashSet<>(getCorsWhiteList(dc));
	}

	@Override
	public void setCorsWhiteList(DaoContext dc, List<String> whiteList) {
		Executor exec = getExecutor();

		String sql = "delete from TsCorsOrigin";
		exec.execute(sql);
		
		sql = "insert into TsCorsOrigin set FId = ?, FOrigin = ?, FAllowed = 1, FIndex = ?";
		Set<String> set = new HashSet<>();
		List<Object[]> args = new ArrayList<>();
		int index = 0;
		// Origins are trimmed before the duplicate check, and FIndex counts only the kept ones,
		// starting at 1. For example, [" a", "a", "b"] stores a=1 and b=2.
		for (String origin : whiteList) {
			origin = origin.trim();
			if (! set.contains(origin)) {
				Object[] os = new Object[3];
				os[0] = UUID.randomUUID();
				os[1] = origin;
				os[2] = ++index;
				
				args.add(os);
				set.add(origin);
			}
		}
		// An empty or all-duplicate input leaves the table empty, because the delete has already
		// run.
		if (! args.isEmpty()) {
			exec.executeBatch(sql, args);
		}
		
		// Evicts the cached set so the next getCorsWhiteListSet call reloads from the table.
		CacheHome.getCache("qs_misc").remove("corsWhiteListSet");
	}
}
