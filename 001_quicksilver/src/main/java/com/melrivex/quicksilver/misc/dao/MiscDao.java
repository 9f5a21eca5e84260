/*
 * Declares the data-access operations for a mixed set of concerns: generic SQL helpers over a
 * named data source, per-unit lookups, graph node and line storage as JSON, short keys for long
 * URL arguments, index maintenance driven by unit metadata, cleanup, and the CORS origin list.
 * Callers pass a DaoContext to every operation that touches data, and most helpers take the
 * data-source id explicitly.
 */
package com.melrivex.quicksilver.misc.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.type.CallResult;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.model.GraphLineModel;
import com.melrivex.quicksilver.misc.model.GraphNodeModel;
import com.melrivex.quicksilver.misc.model.ModuleVersionModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public interface MiscDao extends BaseDao {

	/**
	 * When key is non-null, the row whose keyField equals key is left out, so an entity being
	 * edited does not count as a duplicate of itself.
	 */
	public boolean exists(DaoContext dc, String dataSource, String table, String keyField, Object key, String valueField, Object value);
	
	public boolean exists(DaoContext dc, String dataSource, String sql, Object... args);

	/**
	 * Returns true when no row matches every field/value pair in the map, ignoring the row
	 * identified by entityId.
	 */
	public boolean isValueUnique(DaoContext dc, String dataSource, String table, String keyField, UUID entityId, Map<String,Object> map);

	public int execute(DaoContext dc, String dataSource, String sql, Object... args);
	
	public CallResult<Record> callProcedure(DaoContext dc, String dataSource, String sql, int offset, int limit, Object... args);
	
	public DataSet<?> getDataSet(DaoContext dc, String dataSource, String sql, Object... args);

	public List<UUID> getUuidList(final DaoContext dc, String dataSource, String sql, Object... args);
	
	public int getNextIndex(DaoContext dc, UUID unitId);
	
	public UUID[] getMasterEntityIds(DaoContext dc, UUID unitId, UUID[] entityIds);

	public JSONObject getGraphJson(DaoContext dc, UUID graphId);
	
	public void saveGraphJson(DaoContext dc, UUID graphId, JSONObject json);
	
	public List<GraphNodeModel> getGraphNodes(DaoContext dc, UUID graphId);
	
	public List<GraphLineModel> getGraphLines(DaoContext dc, UUID graphId);
	
	public List<ModuleVersionModel> getModuleVersionItems(DaoContext dc);
	
	/**
	 * Returns the generated key under which the arguments can later be read back with
	 * getLongUrlArguments.
	 */
	public UUID putLongUrlArguments(DaoContext dc, JSONObject arguments);
	
	public JSONObject getLongUrlArguments(DaoContext dc, UUID key);
	
	public DatabaseIndex[] getDatabaseIndexes(DaoContext dc, String dataSource);

	public DatabaseKey[] getDatabaseKeys(DaoContext dc, String dataSource);

	/**
	 * Lists only indexes to add, each with a single column; the removal side is used by
	 * autoManageDatabaseIndexes.
	 */
	public List<DatabaseIndex> getRecommendedDatabaseIndexes(DaoContext dc, String dataSource);

	public void createRecommendedDatabaseIndexes(DaoContext dc, String dataSource);

	public void autoManageDatabaseIndexes(DaoContext dc);
	
	/**
	 * Adds the returned name to the given set, so passing the same set on repeated calls yields
	 * distinct names.
	 */
	public String getRandomIndexName(Set<String> existingIndexNames);
	
	public void cleanOldData(DaoContext dc);
	
	public void testDatabaseConnection(DaoContext dc);
	
	public List<String> getEnabledJocketEndpoints(DaoContext dc);
	
	public List<String> getCorsWhiteList(DaoContext dc);
	
	/**
	 * Cached; setCorsWhiteList evicts this entry after rewriting the list.
	 */
	public Set<String> getCorsWhiteListSet(DaoContext dc);
	
	public void setCorsWhiteList(DaoContext dc, List<String> whiteList);
}
