/*
 * Links privileges on a master unit to privileges on its slave units' pages and keeps a
 * per-slave-unit temporary privilege table. TsSlavePagePrivilege rows map a slave privilege to a
 * master privilege through a relation, and the lookup methods read these rows, several of them
 * cached. saveConfigs replaces one master unit's rows and then creates missing temp tables for the
 * slave units it names. It also drops tables of slave units that appear in no row afterwards.
 * refresh and addTempPrivilege write (entity, privilege, user, time) rows into a slave unit's temp
 * table, and cleanOldData deletes rows written before its call.
 */
package com.melrivex.quicksilver.privilege.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.quicksilver.application.listener.ApplicationListener;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.privilege.dao.SlavePagePrivilegeDao;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlavePagePrivilegeDaoImpl extends EntityDaoImpl<SlavePagePrivilegeModel> implements SlavePagePrivilegeDao {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationListener.class);

	public SlavePagePrivilegeDaoImpl() {
		super(SlavePagePrivilegeHome.UNIT_ID, SlavePagePrivilegeModel.class);
	}

	@Override
	public List<SlavePagePrivilegeModel> getItemsByMasterUnit(DaoContext dc, UUID masterUnitId) {
		String sql = "select * from TsSlavePagePrivilege where FMasterUnitId = ?";
		return getExecutor().getObjectList(SlavePagePrivilegeModel.class, sql, masterUnitId);
	}

	@Override
	@CacheResult(region = "qs_slavepageprivilege", key = "itemsBySlaveUnit/<1>")
	public List<SlavePagePrivilegeModel> getItemsBySlaveUnit(DaoContext dc, UUID slaveUnitId) {
		// The two exists clauses drop rows whose relation or master unit has been deleted.
		String sql = " select * from TsSlavePagePrivilege where FSlaveUnitId = ?"
				+ " and exists (select * from TsRelation where FId = TsSlavePagePrivilege.FRelationId)"
				+ " and exists (select * from TsUnit where FId = TsSlavePagePrivilege.FMasterUnitId)";
		return getExecutor().getObjectList(SlavePagePrivilegeModel.class, sql, slaveUnitId);
	}

	@Override
	@CacheResult(region = "qs_slavepageprivilege", key = "isSlavePrivilegeContainMaster/<1>")
	public boolean isSlavePrivilegeContainMaster(DaoContext dc, UUID slavePrivilegeId) {
		// Answers from one cached set of every slave privilege id, so a single query serves all
		// ids.
		return getSlavePrivilegeIds(dc).contains(slavePrivilegeId);
	}

	@Override
	@CacheResult(region = "qs_slavepageprivilege", key = "isSlaveUnitPrivilegedByMaster/<1>")
	public boolean isSlaveUnitPrivilegedByMaster(DaoContext dc, UUID slaveUnitId) {
		String sql = "select 1 from TsSlavePagePrivilege where FSlaveUnitId = ?";
		return getExecutor().exists(sql, slaveUnitId);
	}

	@CacheResult(region = "qs_slavepageprivilege", key = "slavePrivilegeIds")
	protected Set<UUID> getSlavePrivilegeIds(DaoContext dc) {
		// No master unit filter, so the set covers the configs of every master unit.
		String sql = "select distinct FSlavePrivilegeId from TsSlavePagePrivilege";
		List<UUID> list = getExecutor().getUuidList(sql);
		return SetUtil.toSet(list);
	}

	@Override
	public UUID getMasterPrivilegeId(DaoContext dc, UUID relationId, UUID slavePrivilegeId) {
		Map<UUID, UUID> map = getPrivilegeMap(dc, relationId);
		// getPrivilegeMap returns null when the relation has no rows, so that case yields null
		// here.
		return map == null ? null : map.get(slavePrivilegeId);
	}

	@Override
	public UUID getMasterPrivilegeId(DaoContext dc, UUID relationId, UUID slaveUnitId, UUID slavePrivilegeTypeId) {
		UUID slavePrivilegeId = Privilege.getPrivilegeId(dc, slaveUnitId, slavePrivilegeTypeId, false);
		// A null slave privilege id short-circuits to null instead of querying the map.
		return slavePrivilegeId == null ? null : getMasterPrivilegeId(dc, relationId, slavePrivilegeId);
	}

	@Override
	@CacheResult(region = "qs_slavepageprivilege", key = "privilegeMap/<1>")
	public Map<UUID, UUID> getPrivilegeMap(DaoContext dc, UUID relationId) {
		String sql = " select P.FSlavePrivilegeId, P.FMasterPrivilegeId from TsSlavePagePrivilege P inner join TsRelation R on R.FId = P.FRelationId where P.FRelationId = ?";
		Map<UUID, UUID> map = new HashMap<UUID, UUID>();
		List<SlavePagePrivilegeModel> configs = getExecutor().getObjectList(SlavePagePrivilegeModel.class, sql, relationId);
		for (SlavePagePrivilegeModel model : configs)
			map.put(model.getSlavePrivilegeId(), model.getMasterPrivilegeId());
		// An empty result becomes null, so callers must test for null rather than emptiness.
		return map.isEmpty() ? null : map;
	}

	@Override
	public List<PageModel> getSlaveListPages(DaoContext dc, UUID masterUnitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
		// Only EntityList pages tied to this master unit through a relation and a unit are
		// returned, ordered by platform then index.
		String sql = " select * from " + target + " where FIsSlavePage = 1 and FMasterUnitId = ? and FType = ? and FRelationId is not null and FUnitId is not null order by FPlatform, FIndex";
		return getExecutor().getObjectList(PageModel.class, sql, masterUnitId, "EntityList");
	}

	@Override
	public List<PrivilegeModel> getPrivileges(DaoContext dc, UUID masterUnitId) {
		// Selects read, update, delete and manage privileges of the master unit and of every unit
		// shown on one of its slave list pages. Within each unit, ifnull(T.FIndex, 999) puts
		// privileges whose type row is missing or unindexed after the indexed ones.
		String sql = " select P.* from TsPrivilege P left outer join TsPrivilegeType T on T.FId = P.FPrivilegeTypeId"
				+ " where P.FPrivilegeTypeId in (?, ?, ?, ?) and (P.FUnitId = ? or P.FUnitId in ("
				+ " select FUnitId from TsPage where FIsSlavePage = 1 and FMasterUnitId = ? and FType = ? and FRelationId is not null and FUnitId is not null"
				+ " )) order by P.FUnitId, ifnull(T.FIndex, 999), P.FName";
		// The argument order matches the placeholders: four type ids, the master unit for
		// P.FUnitId, then the master unit and page type for the subquery.
		Object[] args = new Object[] { PrivilegeTypeHome.READ, PrivilegeTypeHome.UPDATE, PrivilegeTypeHome.DELETE, PrivilegeTypeHome.MANAGE, masterUnitId,
				masterUnitId, "EntityList" };
		return getExecutor().getObjectList(PrivilegeModel.class, sql, args);
	}

	@Override
	public void saveConfigs(DaoContext dc, UUID masterUnitId, SlavePagePrivilegeModel[] configs) {
		Executor exec = getExecutor();
		String sql;
		// Slave units are read across all master units before the delete, so a unit still used by
		// another master is not treated as removed.
		String querySql = "select distinct FSlaveUnitId from TsSlavePagePrivilege";
		Set<UUID> oldSlaveUnitIds = SetUtil.toSet(exec.getUuidList(querySql));
		// Only this master unit's rows are replaced, and rows of other master units stay.
		sql = "delete from TsSlavePagePrivilege where FMasterUnitId = ?";
		exec.execute(sql, masterUnitId);
		sql = " insert into TsSlavePagePrivilege set FId=?, FMasterUnitId=?, FSlaveUnitId=?, FRelationId=?, FMasterPrivilegeId=?, FSlavePrivilegeId=?";
		Object[][] args = new Object[configs.length][];
		Set<UUID> slaveUnitIds = new HashSet<UUID>();
		for (int i = 0; i < configs.length; i++) {
			SlavePagePrivilegeModel item = configs[i];
			// The stored master unit id is taken from each item, not from the masterUnitId
			// argument.
			args[i] = new Object[] { UuidUtil.randomUuid(), item.getMasterUnitId(), item.getSlaveUnitId(), item.getRelationId(), item.getMasterPrivilegeId(),
					item.getSlavePrivilegeId() };
			slaveUnitIds.add(item.getSlaveUnitId());
		}
		exec.executeBatch(sql, args);
		// Every configured slave unit is passed, and ensureTempPrivilegeTable skips those whose
		// table already exists.
		ensureTempPrivilegeTable(dc, slaveUnitIds);
		Set<UUID> newSlaveUnitIds = SetUtil.toSet(exec.getUuidList(querySql));
		// For example, old {A, B} and new {B, C} give {A}, so only A's temp table is dropped.
		Set<UUID> deletedSlaveUnitIds = SetUtil.subtract(oldSlaveUnitIds, newSlaveUnitIds);
		dropTempPrivilegeTable(dc, deletedSlaveUnitIds);
	}

	@Override
	public void checkTempPrivilegeTables(DaoContext dc) {
		logger.info("Checking temp privilege tables...");
		// Slave unit ids whose unit has been deleted from TsUnit are skipped, so getItem is only
		// asked for existing units.
		String sql = " select distinct(FSlaveUnitId) from TsSlavePagePrivilege where FSlaveUnitId in (select FId from TsUnit)";
		List<UUID> slaveUnitIds = getExecutor().getUuidList(sql);
		ensureTempPrivilegeTable(dc, slaveUnitIds);
		logger.info("Finished checking temp privilege tables.");
	}

	private void ensureTempPrivilegeTable(DaoContext dc, Iterable<UUID> slaveUnitIds) {
		String sql;
		// Uses its own connection from ConnectionHome rather than the executor, and the finally
		// block closes it even if a create fails.
		Connection cn = ConnectionHome.getConnection();
		try {
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			Set<String> existingIndexNames = null;
			for (UUID slaveUnitId : slaveUnitIds) {
				UnitModel unit = UnitHome.getDao().getItem(dc, slaveUnitId);
				String table = unit.getTempPrivilegeTable();
				if (!inspector.tableExists(table)) {
					// Index names are loaded once, and only when the first missing table is found,
					// so nothing is inspected when all tables exist.
					if (existingIndexNames == null) {
						existingIndexNames = new HashSet<String>();
						for (DatabaseIndex index : inspector.getAllIndexes())
							existingIndexNames.add(index.getName());
					}
					sql = " create table " + table + " ( FEntityId uuid, FPrivilegeId uuid, FUserId uuid, FTime timestamp )";
					StaticExecutor.execute(cn, sql);
					String indexName = MiscHome.getDao().getRandomIndexName(existingIndexNames);
					sql = " create index " + indexName + " on " + table + " (FEntityId, FUserId)";
					// Recording the first name makes the next random name differ from it.
					existingIndexNames.add(indexName);
					StaticExecutor.execute(cn, sql);
					indexName = MiscHome.getDao().getRandomIndexName(existingIndexNames);
					sql = " create index " + indexName + " on " + table + " (FEntityId, FPrivilegeId, FUserId)";
					StaticExecutor.execute(cn, sql);
				}
			}
		} finally {
			Closer.close(cn);
		}
	}

	private void dropTempPrivilegeTable(DaoContext dc, Iterable<UUID> slaveUnitIds) {
		String sql;
		Connection cn = ConnectionHome.getConnection();
		try {
			for (UUID slaveUnitId : slaveUnitIds) {
				UnitModel unit = UnitHome.getDao().getItem(dc, slaveUnitId);
				String table = unit.getTempPrivilegeTable();
				// The existence check skips units whose table is already gone, so the drop does
				// not fail on them.
				if (DatabaseInspector.getInstance(cn).tableExists(table)) {
					sql = "drop table " + table;
					StaticExecutor.execute(cn, sql);
				}
			}
		} finally {
			Closer.close(cn);
		}
	}

	@Override
	public void refresh(DaoContext dc, UUID slaveUnitId, ParamSql relationWhere, UUID userId, List<UUID> slavePrivilegeIds) {
		String sql;
		Executor exec = getExecutor();
		UnitModel slaveUnit = UnitHome.getDao().getItem(dc, slaveUnitId);

		String tempPrivilegeTable = slaveUnit.getTempPrivilegeTable();
		String unitTable = slaveUnit.getTable();
		String keyField = slaveUnit.getKeyField();

		Object[] relationParams = relationWhere.getParameterArray();
		// This user's rows are cleared first for every entity matched by relationWhere, so a
		// refresh replaces that set instead of adding to it.
		sql = " delete from " + tempPrivilegeTable + " where FUserId = ? and FEntityId in ( select " + keyField + " from " + unitTable + " where "
				+ relationWhere.getSql() + " )";
		// The user id comes first, then the relation parameters, matching the placeholder order.
		Object[] args = ArrayUtil.join(userId, relationParams);
		exec.execute(sql, args);
		// With no privileges, the call only removes the user's rows for those entities.
		if (slavePrivilegeIds.isEmpty())
			return;
		Date now = new Date();
		// With one privilege, each matching entity is inserted directly with the privilege id as a
		// constant.
		if (slavePrivilegeIds.size() == 1) {
			sql = " insert into " + tempPrivilegeTable + " (FEntityId, FPrivilegeId, FUserId, FTime) select " + keyField + ", ?, ?, ? from " + unitTable + " where "
					+ relationWhere.getSql();
			args = ArrayUtil.join(slavePrivilegeIds.get(0), userId, now, relationParams);
		} else {
			// With several privileges, matching entities are cross-joined with those ids found in
			// TsPrivilege, so 3 entities and 2 privileges give 6 rows and unknown ids add nothing.
			sql = " insert into " + tempPrivilegeTable + " (FEntityId, FPrivilegeId, FUserId, FTime) select FEntityId, FPrivilegeId, ?, ? from ( select " + keyField
					+ " as FEntityId from " + unitTable + " where " + relationWhere.getSql() + " ) T, ( select FId as FPrivilegeId from TsPrivilege where FId in ("
					+ StringUtil.join("?", slavePrivilegeIds.size()) + ") ) P";
			// Arguments are the user id and time for the select list, then the relation
			// parameters, then the privilege ids for the in list.
			args = ArrayUtil.join(userId, now, relationParams, slavePrivilegeIds);
		}
		exec.execute(sql, args);
	}

	@Override
	public void cleanOldData(DaoContext dc) {
		String sql;
		Executor exec = getExecutor();
		sql = "select * from TsUnit where FId in (select FSlaveUnitId from TsSlavePagePrivilege)";
		Date now = new Date();
		for (UnitModel unit : exec.getObjectList(UnitModel.class, sql)) {
			String table = unit.getTempPrivilegeTable();
			try {
				// Every row written before this call began is older than now, so the table is
				// emptied of them.
				sql = "delete from " + table + " where FTime < ?";
				exec.execute(sql, now);
			} catch (Throwable e) {
				logger.error("cannot clean old data from temp privilege table '" + table + "'.", e);
			}
		}
	}

	@Override
	public void addTempPrivilege(DaoContext dc, UUID unitId, UUID entityId, UUID userId, UUID[] privilegeIds) {
		String sql;
		Executor exec = getExecutor();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String tempPrivilegeTable = unit.getTempPrivilegeTable();
		// Inserts one row per given privilege id found in TsPrivilege, and the not exists clause
		// skips pairs the user already has for this entity, so repeating the call adds no
		// duplicates.
		sql = " insert into " + tempPrivilegeTable + " (FEntityId, FPrivilegeId, FUserId, FTime) select ?, FId, ?, ? from TsPrivilege where FId in " + SqlUtil.ask(privilegeIds.length)
				+ " and not exists ( select * from " + tempPrivilegeTable + " where FEntityId = ? and FPrivilegeId = TsPrivilege.FId and FUserId = ? )";
		// The order is entity, user and time for the select list, the privilege ids for the in
		// list, then entity and user for the not exists clause.
		Object[] args = ArrayUtil.join(entityId, userId, new Date(), privilegeIds, entityId, userId);
		exec.execute(sql, args);
	}
}
