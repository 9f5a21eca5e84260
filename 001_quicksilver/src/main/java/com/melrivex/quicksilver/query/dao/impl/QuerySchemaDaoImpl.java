/*
 * Stores and reads saved query schemas for a unit, along with what hangs off them: per-user
 * default schemas, collections of entities, the fields shown on the query form and per-user query
 * form settings. Most methods build SQL against the TsQuerySchema, TsCollection, TsQueryForm* and
 * TsCondition* tables and run it through the base class's Executor. Reads of schemas and form
 * fields are cached in the "qs_queryschema" region, and setQueryFormFields clears that whole
 * region. Deletion is two-step: delete marks a schema temporary, and cleanTempSchemas later purges
 * temporary schemas together with their condition rows. Multi-table deletes run dependents first
 * because their filters select through TsQuerySchema.
 */
package com.melrivex.quicksilver.query.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.dataset.StaticDataSet;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.dao.QuerySchemaDao;
import com.melrivex.quicksilver.query.model.CollectionModel;
import com.melrivex.quicksilver.query.model.QueryFormDetailModel;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySchemaDaoImpl extends EntityDaoImpl<QuerySchemaModel> implements QuerySchemaDao {

	/**
	 * Binds the generic entity DAO to the query schema unit, so inherited getItem and getItems
	 * read TsQuerySchema rows as QuerySchemaModel.
	 */
	public QuerySchemaDaoImpl() {
		super(QuerySchemaHome.UNIT_ID, QuerySchemaModel.class);
	}

	/**
	 * Cached per language and schema id, so two languages asking for the same schema get separate
	 * cache entries.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "item/<0.getLanguage()>/<1>")
	public QuerySchemaModel getItem(DaoContext dc, UUID schemaId) {
		return super.getItem(dc, schemaId);
	}

	/**
	 * Returns the same base lookup by schema id as the two-argument overload, but runs outside the
	 * cache annotation on every call.
	 */
	@Override
	public QuerySchemaModel getItem(DaoContext dc, UUID schemaId,
			UUID userId) {
		return super.getItem(dc, schemaId);
	}

	/**
	 * Cache key combines language, user and unit, e.g. "visibleItems/<lang>/<user>$<unit>", so
	 * each user sees their own cached list.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "visibleItems/<0.getLanguage()>/<1>$<2>")
	public DataSet<QuerySchemaModel> getVisibleItems(DaoContext dc,
			UUID userId, UUID unitId) {
		return getItems(dc, userId, unitId, null, false);
	}

	/**
	 * Same query as getVisibleItems minus the FVisible=1 filter, so hidden schemas are included;
	 * not cached.
	 */
	@Override
	public DataSet<QuerySchemaModel> getAllItems(DaoContext dc,
			UUID userId, UUID unitId) {
		return getItems(dc, userId, unitId, null, true);
	}

	/**
	 * Restricts the visible list to schemas whose FType is "collection".
	 */
	@Override
	public DataSet<QuerySchemaModel> getCollectionItems(DaoContext dc,
			UUID userId, UUID unitId) {
		return getItems(dc, userId, unitId, "collection", false);
	}

	/**
	 * Shared query behind the list methods: a user sees non-temporary schemas of the unit that are
	 * public or owned by them; all=false also requires FVisible=1, and a non-null type adds an
	 * FType match.
	 */
	private DataSet<QuerySchemaModel> getItems(DaoContext dc,
			UUID userId, UUID unitId, String type, boolean all) {
		String[] select = new String[] { "FId", "FName", "FPublic", "FParentId" };
		String where = "FUnitId=? and FTemp=0 and (FPublic=1 or FUserId=?)" + (all ? "" : " and FVisible=1");
		List<Object> args = new ArrayList<Object>();
		// Argument order must follow the placeholders: unit, user, then the optional type appended
		// after them.
		args.add(unitId);
		args.add(userId);
		if (type != null) {
			where += " and FType = ?";
			args.add(type);
		}
		// Rows are sorted by the public flag first, then by FIndex within each group.
		String[] order = new String[] { "FPublic", "FIndex" };
		return super.getItems(dc, select, where, order, ArrayUtil.toArray(Object.class, args));
	}

	/**
	 * Soft delete: the schema stays in TsQuerySchema but with FTemp=1, which hides it from every
	 * FTemp=0 query here, and FUpdateTime starts the three-day wait before cleanTempSchemas purges
	 * it.
	 */
	@Override
	public void delete(DaoContext dc, UUID schemaId) {
		Executor exec = getExecutor();
		// The default-schema links are removed right away, since they reference the schema
		// directly.
		String sql = "delete from TsQuerySchemaDefault where FQuerySchemaId=?";
		exec.update(sql, new Object[] { schemaId });

		sql = "update TsQuerySchema set FTemp=1, FVisible=0, FIndex=null, FUpdateTime=? where FId=?";
		exec.update(sql, new Object[] { new Date(), schemaId });
	}

	/**
	 * Purges temporary schemas last updated more than three days before the call, e.g. a call at
	 * noon removes those touched before noon three days earlier.
	 */
	@Override
	public void cleanTempSchemas(DaoContext dc) {
		Executor exec = getExecutor();
		String sql = null;
		String where = " where FTemp=1 and FUpdateTime<?";
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -3);
		Date time = c.getTime();

		// Condition parts and groups are deleted before TsCondition, and all three before
		// TsQuerySchema, because each subselect finds its condition ids through the still-present
		// schema rows; deleting the schemas first would leave orphaned conditions.
		sql = " delete from TsConditionPart where FConditionId in (select FConditionId" + " from TsQuerySchema"
				+ where + ")";
		exec.update(sql, new Object[] { time });
		sql = " delete from TsConditionGroup where FConditionId in (select FConditionId" + " from TsQuerySchema" + where
				+ ")";
		exec.update(sql, new Object[] { time });
		sql = " delete from TsCondition where FId in (select FConditionId" + " from TsQuerySchema" + where + ")";
		exec.update(sql, new Object[] { time });
		sql = " delete from TsQuerySchema" + where;
		exec.update(sql, new Object[] { time });
	}

	/**
	 * Next FIndex is one past the current maximum, e.g. existing indexes 1, 2 and 5 give 6. A null
	 * user means the public sequence; otherwise the user's private sequence in the unit.
	 */
	@Override
	public int getNextIndex(DaoContext dc, UUID unitId,
			UUID userId) {
		if (userId == null) {
			String sql = "select max(FIndex) from TsQuerySchema where FUnitId=? and FPublic=1";
			return getExecutor().getInt(sql, new Object[] { unitId }) + 1;
		} else {
			String sql = "select max(FIndex) from TsQuerySchema where FUnitId=? and FPublic=0 and FUserId=?";
			return getExecutor().getInt(sql, new Object[] { unitId, userId }) + 1;
		}
	}

	/**
	 * Inserts one TsCollection row per entity with a fresh random id, in a single batch; unit,
	 * name and timestamp columns are not set by this overload.
	 */
	@Override
	public void addToCollection(DaoContext dc, UUID schemaId, UUID userId,
			UUID[] entityIds) {
		String sql = "insert into TsCollection (FId, FQuerySchemaId, FUserId, FEntityId) values (?, ?, ?, ?)";
		Object[][] args = new Object[entityIds.length][];
		for (int i = 0; i < entityIds.length; i++) {
			args[i] = new Object[] { UUID.randomUUID(), schemaId, userId, entityIds[i] };
		}
		getExecutor().executeBatch(sql, args);
	}

	/**
	 * Fuller overload that records unit, entity name and a shared timestamp; entityNames must be
	 * at least as long as entityIds since it is indexed in step with it.
	 */
	@Override
	public void addToCollection(DaoContext dc, UUID unitId,
			UUID schemaId, UUID userId, UUID[] entityIds, String[] entityNames) {

		String sql = " insert into TsCollection (FId, FUnitId, FQuerySchemaId, FUserId, FEntityId, FEntityName, FTimestamp) values (?, ?, ?, ?, ?, ?, ?)";
		Date now = new Date();
		List<Object[]> args = new ArrayList<Object[]>();

		for (int i = 0; i < entityIds.length; i++) {
			String entityName = entityNames[i];
			// Entries with empty names are skipped rather than stored; names longer than 50
			// characters are cut to their first 50, e.g. a 60-character name keeps characters 0 to
			// 49.
			if (!StringUtil.isEmpty(entityName)) {
				if (entityName != null && entityName.length() > 50) {
					entityName = entityName.substring(0, 50);
				}
				args.add(new Object[] { UUID.randomUUID(), unitId, schemaId, userId, entityIds[i], entityName, now });
			}
		}
		// The batch runs only when at least one entry survived the name filter.
		if (!args.isEmpty()) {
			getExecutor().executeBatch(sql, ArrayUtil.toArray(Object[].class, args));
		}
	}

	@Override
	public void deleteFromCollection(DaoContext dc, UUID schemaId,
			UUID userId, UUID[] entityIds) {
		// Builds one "?" per entity, e.g. three ids give "in (?,?,?)" and five arguments in total.
		String sql = " delete from TsCollection where FQuerySchemaId = ? and FUserId = ? and FEntityId in ("
				+ StringUtil.join("?", entityIds.length, ",") + ")";
		Object[] args = new Object[entityIds.length + 2];
		args[0] = schemaId;
		args[1] = userId;
		// Entity ids start at offset 2 because the schema and user fill the first two
		// placeholders.
		for (int i = 0; i < entityIds.length; i++) {
			args[i + 2] = entityIds[i];
		}
		getExecutor().execute(sql, args);
	}

	/**
	 * Removes the entity from every collection of the unit, for all users and schemas.
	 */
	@Override
	public void deleteFromCollection(DaoContext dc, UUID unitId,
			UUID entityId) {
		String sql = " delete from TsCollection where FUnitId=? and FEntityId=?";
		getExecutor().execute(sql, new Object[] { unitId, entityId });
	}

	/**
	 * Trims the two virtual history schemas, last-open and last-use, in two passes that must run
	 * in this order.
	 */
	@Override
	public void cleanRedundantCollections(DaoContext dc) {
		// delete redundant items
		String sql = " delete from TsCollection"
				+ " where FQuerySchemaId in (?, ?)"
				+ " and exists ("
				+ " select * from TsCollection T"
				+ " where FQuerySchemaId = TsCollection.FQuerySchemaId and FUnitId = TsCollection.FUnitId"
				+ " and FUserId = TsCollection.FUserId and FEntityId = TsCollection.FEntityId"
				+ " and FTimestamp > TsCollection.FTimestamp" + ")";
		// First pass keeps only the newest row per schema, unit, user and entity, so repeated
		// opens of one entity collapse to one row before counting.
		Executor exec = getExecutor();
		exec.execute(sql, new Object[] {
				QuerySchemaHome.VIRTUAL_LAST_OPEN,
				QuerySchemaHome.VIRTUAL_LAST_USE
		});

		// delete each user's items that have more than 20 newer ones
		sql = " delete from TsCollection"
				+ " where FQuerySchemaId in (?, ?)"
				+ " and ("
				+ " select count(*) from TsCollection T"
				+ " where FQuerySchemaId = TsCollection.FQuerySchemaId and FUnitId = TsCollection.FUnitId"
				+ " and FUserId = TsCollection.FUserId and FTimestamp > TsCollection.FTimestamp" + ") > 20";
		// Second pass removes rows with more than 20 newer rows in the same schema, unit and user,
		// keeping the newest 21; e.g. 25 rows with distinct timestamps lose their oldest 4.
		exec.execute(sql, new Object[] {
				QuerySchemaHome.VIRTUAL_LAST_OPEN,
				QuerySchemaHome.VIRTUAL_LAST_USE
		});
	}

	/**
	 * The query keeps only the newest row per entity and at most 10 rows per schema.
	 */
	@Override
	public List<CollectionModel> getDropdownListEntities(
			DaoContext dc, UUID unitId, UUID userId) {

		// related QuerySchemaHome keys: VIRTUAL_DROPDOWN_LIST, VIRTUAL_LAST_USE
		String sql = " select * from TsCollection"
				+ " where FQuerySchemaId = ? and FUnitId = ? and FUserId = ?" + " and not exists ("
				+ " select * from TsCollection T"
				+ " where FQuerySchemaId = TsCollection.FQuerySchemaId and FUnitId = TsCollection.FUnitId"
				+ " and FUserId = TsCollection.FUserId and FEntityId = TsCollection.FEntityId"
				+ " and FTimestamp > TsCollection.FTimestamp" + ")" + " order by FTimestamp desc limit 10";
		List<CollectionModel> list = new ArrayList<CollectionModel>();
		Executor exec = getExecutor();
		UUID[] schemaIds = new UUID[] {
				QuerySchemaHome.VIRTUAL_DROPDOWN_LIST, QuerySchemaHome.VIRTUAL_LAST_USE
		};
		// Runs once per virtual schema and concatenates the results, dropdown list entries first
		// and then last-use entries, so up to 20 rows come back and one entity may appear in both
		// parts.
		for (UUID schemaId : schemaIds) {
			list.addAll(exec.getObjectList(CollectionModel.class, sql, new Object[] { schemaId, unitId, userId }));
		}
		return list;
	}

	@Override
	public DataSet<CollectionModel> getLastOpenEntities(DaoContext dc, UUID userId) {
		// The row limit is a per-user parameter and is appended to the SQL text rather than bound
		// as an argument.
		int count = QsParameter.getHomepageLastOpenCount(userId);
		// Skips rows whose unit no longer exists in TsUnit; the duplicate check ignores the unit
		// and keeps one newest row per entity for the user.
		String sql = " select * from TsCollection"
				+ " where FQuerySchemaId = ? and FUserId = ?" + " and exists (select * from TsUnit where FId = TsCollection.FUnitId)"
				+ " and not exists ("
				+ " select * from TsCollection T"
				+ " where FQuerySchemaId = TsCollection.FQuerySchemaId and FUserId = TsCollection.FUserId"
				+ " and FEntityId = TsCollection.FEntityId" + " and FTimestamp > TsCollection.FTimestamp" + ")"
				+ " order by FTimestamp desc limit " + count;
		Object[] args = new Object[] {
				QuerySchemaHome.VIRTUAL_LAST_OPEN, userId
		};
		return getExecutor().getDataSet(CollectionModel.class, sql, args);
	}

	/**
	 * Dependent rows go first because their filter selects schema ids from TsQuerySchema by unit;
	 * removing the schemas first would leave that subselect empty.
	 */
	@Override
	public void deleteByUnit(DaoContext dc, UUID unitId) {
		Executor exec = getExecutor();
		String where = " where FQuerySchemaId in (select FId from TsQuerySchema where FUnitId = ?)";
		exec.execute("delete from TsQuerySchemaDefault" + where, new Object[] { unitId });
		exec.execute("delete from TsCollection" + where, new Object[] { unitId });
		exec.execute("delete from TsHomepageItem" + where, new Object[] { unitId });
		exec.execute("delete from TsQuerySchema where FUnitId = ?", new Object[] { unitId });
	}

	/**
	 * Removes schemas whose condition uses the named field, with their defaults, collections and
	 * homepage items; dependents again go before TsQuerySchema so the shared subselect still
	 * matches.
	 */
	@Override
	public void deleteByUnitAndFieldName(DaoContext dc,
			UUID unitId, String fieldName) {

		Executor exec = getExecutor();
		String where = " where FQuerySchemaId in ("
				+ " select s.FId from TsQuerySchema s"
				+ " inner join TsCondition c on c.FId = s.FConditionId"
				+ " inner join TsConditionPart p on p.FConditionId = s.FConditionId" + " where s.FUnitId = ? and p.FFieldName = ?"
				+ ")";
		exec.execute("delete from TsQuerySchemaDefault" + where, new Object[] { unitId, fieldName });
		exec.execute("delete from TsCollection" + where, new Object[] { unitId, fieldName });
		exec.execute("delete from TsHomepageItem" + where, new Object[] { unitId, fieldName });

		// This final delete matches on the condition's unit rather than the schema's unit used in
		// the dependent deletes above.
		String sql = " delete from TsQuerySchema"
				+ " where FConditionId in ("
				+ " select c.FId from TsCondition c"
				+ " inner join TsConditionPart p on p.FConditionId = c.FId" + " where c.FUnitId = ? and p.FFieldName = ?"
				+ ")";
		exec.execute(sql, new Object[] { unitId, fieldName });
	}

	/**
	 * Returns full rows of the unit's public schemas in FIndex order.
	 */
	@Override
	public DataSet<QuerySchemaModel> getItemsForSqlExport(DaoContext dc,
			UUID unitId) {
		String sql = "select * from TsQuerySchema where FUnitId = ? and FPublic = 1 order by FIndex";
		return getExecutor().getDataSet(QuerySchemaModel.class, sql, new Object[] { unitId });
	}

	/**
	 * The field table name comes from the unit DAO's fetch target for the field unit, and only
	 * queryable fields are listed, with just name and title loaded.
	 */
	@Override
	public List<FieldModel> getQueryFormAvailableFields(DaoContext dc,
			UUID unitId) {

		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String sql = "select FName, FTitle from " + fieldTarget + " where FUnitId = ? and FQueryable = 1";
		return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId });
	}

	/**
	 * Cached per language and unit; returns queryable fields that are configured for the query
	 * form, ordered by their form FIndex.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "queryFormFields/<0.getLanguage()>/<1>")
	public List<FieldModel> getQueryFormFields(DaoContext dc,
			UUID unitId) {

		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String sql = " select F.* from " + fieldTarget
				+ " F inner join TsQueryFormField Q on Q.FUnitId = F.FUnitId and Q.FFieldName = F.FName"
				+ " where F.FUnitId = ? and F.FQueryable = 1 order by Q.FIndex";
		return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId });
	}

	/**
	 * Loads the named queryable fields in one IN query, then returns them in the caller's order.
	 */
	@Override
	public List<FieldModel> getQueryFormFields(DaoContext dc,
			UUID unitId, String[] fieldNames) {

		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String sql = " select * from " + fieldTarget + " where FUnitId = ? and FQueryable = 1 and FName in ("
				+ StringUtil.join("?", fieldNames.length, ",") + ")";
		// Unit id comes first, followed by the field names, matching the placeholders in order.
		Object[] args = ArrayUtil.join(Object.class, unitId, fieldNames);
		List<FieldModel> list = getExecutor().getObjectList(FieldModel.class, sql, args);

		// restore the order of the requested field names
		Map<String, FieldModel> map = new HashMap<String, FieldModel>();
		// Names missing from the result (unknown or not queryable) are dropped; e.g. requesting b,
		// a, x where x is not queryable yields b then a. A name repeated in the request is
		// returned repeatedly.
		for (FieldModel field : list) {
			map.put(field.getName(), field);
		}
		list.clear();
		for (String fieldName : fieldNames) {
			if (map.containsKey(fieldName)) {
				list.add(map.get(fieldName));
			}
		}
		return list;
	}

	@Override
	public List<String> getQueryFormFieldNames(DaoContext dc,
			UUID unitId) {
		String sql = "select FFieldName from TsQueryFormField where FUnitId = ? order by FIndex";
		return getExecutor().getStringList(sql, new Object[] { unitId });
	}

	/**
	 * Replaces the unit's form field list: all existing rows are deleted, then the names are
	 * inserted with FIndex 1, 2, 3 and so on in array order.
	 */
	@Override
	public void setQueryFormFields(DaoContext dc, UUID unitId,
			String[] fieldNames) {

		Executor exec = getExecutor();
		String sql = "delete from TsQueryFormField where FUnitId = ?";
		exec.update(sql, new Object[] { unitId });

		sql = "insert into TsQueryFormField (FUnitId, FFieldName, FIndex) values (?, ?, ?)";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] { unitId, fieldNames[i], i + 1 };
		}
		exec.executeBatch(sql, args);

		// Clears the whole cache region, not just this unit's entries, so the cached
		// getQueryFormFields result and every other cached schema lookup are rebuilt.
		CacheHome.getCache("qs_queryschema").clear();
	}

	/**
	 * Deletes only the schema rows of type "collection"; their TsCollection rows are left in
	 * place.
	 */
	@Override
	public void deleteCollectionQuerySchema(DaoContext dc,
			UUID unitId) {
		String sql = "delete from TsQuerySchema where FUnitId = ? and FType = ?";
		getExecutor().execute(sql, new Object[] { unitId, "collection" });
	}

	/**
	 * Returns a JSON array of {value: key field UUID, text: name field string} objects for the
	 * unit's records that match the caller's where clause and arguments.
	 */
	@Override
	public JSONArray getQueryDropdownItems(DaoContext dc,
			UUID unitId, String where, Object[] args, int limit) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String keyField = unit.getKeyField();
		String nameField = unit.getNameField();
		String[] select = new String[] { keyField, nameField };

		String[] order = null;
		// If the unit has a page coded "<unit code>.SelectList", the sort order comes from that
		// page's list; otherwise the unit's own SQL order is used.
		PageModel page = PageHome.getDao().optItem(dc, unit.getCode() + ".SelectList");
		if (page == null) {
			order = UnitHome.getDao().getSqlOrder(dc, unitId);
		} else {
			UUID listId = ListHome.getDao().getItem(dc, unitId, page.getId()).getId();
			order = ListHome.getDao().getSqlOrder(dc, listId);
		}
		DataSet<?> ds = Registry.getEntityDao(unitId).getItems(dc, select, where, order, args);

		JSONArray json = new JSONArray();

		// The result set is wrapped by StaticDataSet.create with the caller's limit before records
		// are turned into JSON items.
		for (Record r : StaticDataSet.create(ds, limit)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", r.getUuid(keyField));
			JsonUtil.put(item, "text", r.getString(nameField));
			json.put(item);
		}

		return json;
	}

	@Override
	public List<QueryFormDetailModel> getQueryFormDetail(DaoContext dc,
			UUID unitId, UUID userId) {
		// Only settings for fields that are still on the unit's query form are returned.
		String sql = " select * from TsQueryFormDetail"
				+ " where FUnitId=? and FUserId=? and FFieldName in ("
				+ " select FFieldName from TsQueryFormField where FUnitId=?" + ")";
		// Unit id appears twice because both the outer query and the subselect filter on it.
		Object[] args = ArrayUtil.join(unitId, userId, unitId);
		return getExecutor().getObjectList(QueryFormDetailModel.class, sql, args);
	}

	/**
	 * Upsert: the update runs first, and a new row is inserted only when it touched no rows, with
	 * both the recent and tree controls visible.
	 */
	@Override
	public void setQueryFormRecentItems(DaoContext dc, UUID unitId,
			String fieldName, UUID userId, JSONArray items) {
		String sql = "update TsQueryFormDetail set FRecentItems=? where FUnitId=? and FFieldName=? and FUserId=?";
		String text = items.toString();
		Executor exec = getExecutor();

		if (exec.execute(sql, new Object[] { text, unitId, fieldName, userId }) == 0) {
			sql = " insert into TsQueryFormDetail set FId=?, FUnitId=?, FFieldName=?, FUserId=?, FRecentVisible=?, FTreeVisible=?, FRecentItems=?";
			exec.execute(sql, new Object[] { UuidUtil.randomUuid(), unitId, fieldName, userId, true, true, text });
		}
	}

	/**
	 * Any control name other than "recent" is treated as the tree control.
	 */
	@Override
	public void setQueryFormControlVisibility(DaoContext dc,
			UUID unitId, String fieldName, UUID userId, String control, boolean visible) {

		boolean isRecent = control.equals("recent");
		String sql = " update TsQueryFormDetail set " + (isRecent ? "FRecentVisible" : "FTreeVisible")
				+ "=? where FUnitId=? and FFieldName=? and FUserId=?";
		Executor exec = getExecutor();
		// When no settings row exists yet, one is inserted with the given visibility for the named
		// control and true for the other, e.g. control "tree" with false gives recent true and
		// tree false.
		if (exec.execute(sql, new Object[] { visible, unitId, fieldName, userId }) == 0) {
			sql = " insert into TsQueryFormDetail set FId=?, FUnitId=?, FFieldName=?, FUserId=?, FRecentVisible=?, FTreeVisible=?";
			boolean recentVisible = (isRecent ? visible : true);
			boolean treeVisible = (isRecent ? true : visible);
			exec.execute(sql, new Object[] { UuidUtil.randomUuid(), unitId, fieldName, userId, recentVisible, treeVisible });
		}
	}

	/**
	 * True when the schema is referenced by at least one chart or page.
	 */
	@Override
	public boolean hasRelatedData(DaoContext dc, UUID schemaId) {
		String sql = " select 1 from TsQuerySchema where FId=? and ("
				+ " exists (select 1 from TsChart where FQuerySchemaId = TsQuerySchema.FId)"
				+ " or exists (select 1 from TsPage where FQuerySchemaId = TsQuerySchema.FId)" + ")";
		return getExecutor().exists(sql, new Object[] { schemaId });
	}

	/**
	 * Cached by user and then unit; the stored default counts only while that schema is
	 * non-temporary and public or owned by the user, otherwise the query finds no id.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "defaultSchemaId/<2>/<1>")
	public UUID getDefaultSchemaId(DaoContext dc, UUID unitId,
			UUID userId) {

		String sql = " select FId from TsQuerySchema where FTemp=0 and (FPublic=1 or FUserId=?)"
				+ " and FId in ("
				+ " select FQuerySchemaId from TsQuerySchemaDefault where FUnitId=? and FUserId=?" + ")";
		return getExecutor().getUuid(sql, new Object[] { userId, unitId, userId });
	}

	/**
	 * Upsert of the user's default for the unit: the update runs first, and a row is inserted only
	 * when none was updated.
	 */
	@Override
	public void setDefaultSchema(DaoContext dc, UUID unitId,
			UUID userId, UUID schemaId) {
		Executor exec = getExecutor();
		String sql = "update TsQuerySchemaDefault set FQuerySchemaId=? where FUnitId=? and FUserId=?";
		if (exec.execute(sql, new Object[] { schemaId, unitId, userId }) == 0) {
			sql = "insert into TsQuerySchemaDefault set FQuerySchemaId=?, FUnitId=?, FUserId=?";
			exec.execute(sql, new Object[] { schemaId, unitId, userId });
		}
	}

	/**
	 * Hides all of the user's private schemas in the unit, then shows the listed ones with FIndex
	 * 1..n in array order, e.g. ids C, A give C index 1 and A index 2.
	 */
	@Override
	public void setVisibleIndex(DaoContext dc, UUID unitId,
			UUID userId, UUID[] privateVisibleIds, UUID[] publicVisibleIds) {
		Executor exec = getExecutor();
		String sql = "update TsQuerySchema set FVisible=0 where FPublic=0 and FUnitId=? and FUserId=?";
		exec.execute(sql, new Object[] { unitId, userId });
		// Rows here are matched by schema id and user, without a unit filter.
		sql = "update TsQuerySchema set FVisible=1, FIndex=? where FPublic=0 and FUserId=? and FId=?";
		Object[][] args = new Object[privateVisibleIds.length][];
		for (int i = 0; i < args.length; i++) {
			args[i] = new Object[] { i + 1, userId, privateVisibleIds[i] };
		}
		getExecutor().executeBatch(sql, args);

		// A null public list leaves public schemas untouched; an empty one hides every public
		// schema of the unit.
		if (publicVisibleIds != null) {
			sql = "update TsQuerySchema set FVisible=0 where FPublic=1 and FUnitId=?";
			exec.execute(sql, new Object[] { unitId });
			sql = "update TsQuerySchema set FVisible=1, FIndex=? where FPublic=1 and FId=?";
			args = new Object[publicVisibleIds.length][];
			for (int i = 0; i < args.length; i++) {
				args[i] = new Object[] { i + 1, publicVisibleIds[i] };
			}
			getExecutor().executeBatch(sql, args);
		}
	}

	/**
	 * Returns true when a homepage item or chart that is public or belongs to another user
	 * references the schema.
	 */
	@Override
	public boolean canSetPrivate(DaoContext dc, UUID schemaId,
			UUID userId) {

		String sql = " select 1 from TsHomepageItem where FQuerySchemaId=? and (FPublic=1 or FUserId<>?)" + " union"
				+ " select 1 from TsChart where FQuerySchemaId=? and (FPublic=1 or FUserId<>?)";
		return getExecutor().exists(sql, new Object[] { schemaId, userId, schemaId, userId });
	}

	/**
	 * Runs the same query as getVisibleItems, but without caching.
	 */
	@Override
	public DataSet<QuerySchemaModel> getParentBoxItems(DaoContext dc,
			UUID userId, UUID unitId) {
		return getItems(dc, userId, unitId, null, false);
	}

	/**
	 * Only non-temporary children count, so soft-deleted sub-schemas do not block.
	 */
	@Override
	public boolean hasSubQuerySchema(DaoContext dc, UUID schemaId) {
		String sql = "select 1 from TsQuerySchema where FParentId=? and FTemp=0";
		return getExecutor().exists(sql, new Object[] { schemaId });
	}

	@Override
	public boolean referencedByMenu(DaoContext dc, UUID schemaId) {
		String sql = "select 1 from TsMenu where FQuerySchemaId=?";
		return getExecutor().exists(sql, new Object[] { schemaId });
	}

	/**
	 * Cached by schema id alone, without language; the field DAO builds the order field names with
	 * their directions.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "sqlOrder/<1>")
	public String[] getSqlOrder(DaoContext dc, UUID schemaId) {
		return FieldHome.getDao().getOrderFieldNamesWithDirection(dc, schemaId);
	}
}
