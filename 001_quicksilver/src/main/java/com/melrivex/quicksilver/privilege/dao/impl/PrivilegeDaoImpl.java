/*
 * Reads and writes privilege data: privileges per unit and privilege type, per-entity data
 * privileges, slave-unit privilege settings, unit and user access fields, and temporary grants.
 * Most statements run on the default executor. hasEntityPrivilege instead runs on the data source
 * of the unit being checked. Some reads resolve their table through UnitHome's fetch target, while
 * others name the Ts tables directly. getPrivilegeEntityAndDictionaryMap combines
 * getUserAccessFields, relation SQL and entity DAOs to gather the entity ids and dictionary values
 * reachable from a user. Two lookups are cached in region qs_privilege, keyed by the context
 * language and the ids.
 */
package com.melrivex.quicksilver.privilege.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyUpdateBuilder;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.dao.PrivilegeDao;
import com.melrivex.quicksilver.privilege.model.DataPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlaveUnitPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.UserAccessFieldModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PrivilegeDaoImpl extends EntityDaoImpl<PrivilegeModel> implements PrivilegeDao {
	public PrivilegeDaoImpl() {
		super(PrivilegeHome.UNIT_ID, PrivilegeModel.class);
	}

	/**
	 * Cached per DaoContext language and privilege id; a cache miss falls through to the base
	 * entity lookup.
	 */
	@Override
	@CacheResult(region = "qs_privilege", key = "item/<0.getLanguage()>/<1>")
	public PrivilegeModel getItem(final DaoContext dc, final UUID privilegeId) {
		return super.getItem(dc, privilegeId);
	}

	/**
	 * Cached under the unit and type ids joined by "$", so the key cannot collide with the
	 * single-id key in the same region. The query matches the row with both the given type and the
	 * given unit.
	 */
	@Override
	@CacheResult(region = "qs_privilege", key = "item/<0.getLanguage()>/<1>$<2>")
	public PrivilegeModel getItem(final DaoContext dc, final UUID unitId, final UUID privilegeTypeId) {
		String target = UnitHome.getDao().getFetchTarget(dc, PrivilegeHome.UNIT_ID);
		String sql = "select * from " + target + " where FPrivilegeTypeId = ? and FUnitId = ?";
		return getExecutor().getObject(PrivilegeModel.class, sql, privilegeTypeId, unitId);
	}

	/**
	 * Cached under its own optItem prefix. Returns null when the unit has no privilege of that
	 * type.
	 */
	@Override
	@CacheResult(region = "qs_privilege", key = "optItem/<0.getLanguage()>/<1>$<2>")
	public UUID optPrivilegeId(final DaoContext dc, final UUID unitId, final UUID privilegeTypeId) {
		PrivilegeModel item = getItem(dc, unitId, privilegeTypeId);
		return item == null ? null : item.getId();
	}

	@Override
	public DataSet<PrivilegeModel> getStructuredItems(final DaoContext dc) {
		String target = UnitHome.getDao().getFetchTarget(dc, PrivilegeHome.UNIT_ID);
		String menuTarget = UnitHome.getDao().getFetchTarget(dc, MenuHome.UNIT_ID);
		String unitTarget = UnitHome.getDao().getFetchTarget(dc, UnitHome.UNIT_ID);
		// When the privilege's menu m has a parent pm, the module columns come from the parent;
		// otherwise they come from m itself. The inner join on menu drops privileges whose
		// FModuleId has no menu row. The left join on unit leaves XUnitName null when the unit is
		// missing. Only rows with FUseExisting = 0 are kept, in menu tree order.
		String sql =
			" select " +
			"	p.*, " +
			"		ifnull(pm.FId, m.FId) as XModuleId, " +
			"		ifnull(pm.FName, m.FName) as XModuleName, " +
			"		ifnull(pm.FIcon, m.FIcon) as XModuleIcon, " +
			"		u.FName as XUnitName " +
			" from " +
			"	" + target + " p " +
			"	inner join " + menuTarget + " m on m.FId = p.FModuleId " +
			"	left outer join " + menuTarget + " pm on pm.FId = m.FParentId" +
			"		left outer join " + unitTarget + " u on u.FId = p.FUnitId" +
			"	where " +
			"	FUseExisting = 0 order by m.FTreeSerial";
		return getExecutor().getDataSet(PrivilegeModel.class, sql);
	}

	@Override
	public boolean hasEntityPrivilege(DaoContext dc, UUID unitId, String where, Object... args) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// The caller's where clause is placed verbatim after the unit's table name, and its args
		// fill its placeholders. The result is true as soon as any row matches.
		String sql = "select 1 from " + unit.getTable() + " where " + where;
		return getExecutor(unit.getDataSource()).exists(sql, args);
	}

	@Override
	public DataSet<DataPrivilegeModel> getDataPrivileges(DaoContext dc, UUID unitId, UUID entityId) {
		// The inner join on TsUser drops privileges whose user row no longer exists, and adds
		// FUserName to each row.
		String sql =
			" select p.*, u.FName as FUserName from TsDataPrivilege p " +
			"	inner join TsUser u on u.FId = p.FUserId where FUnitId = ? and FEntityId = ?";
		return getExecutor().getDataSet(DataPrivilegeModel.class, sql, unitId, entityId);
	}

	/**
	 * Returns ids in input order. A model without an id gets a new random UUID and an insert of
	 * unit, entity, user and right. A model with an id only has FAccessRight updated; its unit,
	 * entity and user stay as stored. For example, input [new, existing X] returns [random, X],
	 * with one insert row and one update row.
	 */
	@Override
	public UUID[] saveDataPrivileges(DaoContext dc, UUID unitId, UUID entityId, DataPrivilegeModel[] dataPrivileges) {
		UUID[] ids = new UUID[dataPrivileges.length];
		List<Object[]> insertArgs = new ArrayList<Object[]>();
		List<Object[]> updateArgs = new ArrayList<Object[]>();
		for (int i = 0; i < dataPrivileges.length; i++) {
			DataPrivilegeModel model = dataPrivileges[i];
			if (model.getId() == null) {
				ids[i] = UUID.randomUUID();
				Object[] args = new Object[] {
					ids[i],
					unitId,
					entityId,
					model.getUserId(),
					model.getAccessRight()
				};
				insertArgs.add(args);
			} else {
				ids[i] = model.getId();
				updateArgs.add(new Object[] {
					model.getAccessRight(),
					ids[i]
				});
			}
		}
		// Empty batches are skipped, so a list of only new or only existing models issues a single
		// statement.
		if (!insertArgs.isEmpty()) {
			String sql =
				" insert into TsDataPrivilege (FId, FUnitId, FEntityId, FUserId, FAccessRight) values " +
				" (?, ?, ?, ?, ?)";
			Object[][] args = ArrayUtil.toArray(Object[].class, insertArgs);
			getExecutor().executeBatch(sql, args);
		}
		if (!updateArgs.isEmpty()) {
			String sql =
				" update TsDataPrivilege set FAccessRight = ? where FId = ?";
			Object[][] args = ArrayUtil.toArray(Object[].class, updateArgs);
			getExecutor().executeBatch(sql, args);
		}

		return ids;
	}

	@Override
	public void deleteDataPrivileges(DaoContext dc, UUID unitId, UUID entityId, UUID[] dataPrivilegeIds) {
		// Rows are deleted by id alone; unitId and entityId play no part in the statement. Three
		// ids give the in-list "?,?,?".
		String sql = "delete from TsDataPrivilege where FId in (" + StringUtil.join("?", dataPrivilegeIds.length, ",") + ")";
		getExecutor().execute(sql, (Object[])dataPrivilegeIds);
	}

	@Override
	public SlaveUnitPrivilegeModel getSlaveUnitPrivilege(DaoContext dc, UUID unitId) {
		String sql = "select * from TsSlaveUnitPrivilege where FUnitId = ?";
		return getExecutor().getObject(SlaveUnitPrivilegeModel.class, sql, unitId);
	}

	@Override
	public void saveSlaveUnitPrivilege(DaoContext dc, UUID unitId, SlaveUnitPrivilegeModel model) {
		String table = "TsSlaveUnitPrivilege";
		String sql = "select FId from TsSlaveUnitPrivilege where FUnitId = ?";
		// Acts as an upsert keyed on FUnitId: the first save for a unit inserts a row, and later
		// saves update that same row.
		UUID id = getExecutor().getUuid(sql, unitId);
		if (id == null) {
			SingleUuidKeyInsertBuilder builder = new SingleUuidKeyInsertBuilder(table, "FId");
			builder.setField("FUnitId", unitId);
			builder.setField("FCreatePrivilegeTypeId", model.getCreatePrivilegeTypeId());
			builder.setField("FReadPrivilegeTypeId", model.getReadPrivilegeTypeId());
			builder.setField("FReadUserFieldName", model.getReadUserFieldName());
			builder.setField("FUpdatePrivilegeTypeId", model.getUpdatePrivilegeTypeId());
			builder.setField("FUpdateUserFieldName", model.getUpdateUserFieldName());
			builder.setField("FDeletePrivilegeTypeId", model.getDeletePrivilegeTypeId());
			builder.setField("FDeleteUserFieldName", model.getDeleteUserFieldName());
			getExecutor().insert(builder);
		} else {
			// The update writes the same six setting columns as the insert and leaves FUnitId
			// untouched.
			SingleUuidKeyUpdateBuilder builder = new SingleUuidKeyUpdateBuilder(table, "FId", id);
			builder.setField("FCreatePrivilegeTypeId", model.getCreatePrivilegeTypeId());
			builder.setField("FReadPrivilegeTypeId", model.getReadPrivilegeTypeId());
			builder.setField("FReadUserFieldName", model.getReadUserFieldName());
			builder.setField("FUpdatePrivilegeTypeId", model.getUpdatePrivilegeTypeId());
			builder.setField("FUpdateUserFieldName", model.getUpdateUserFieldName());
			builder.setField("FDeletePrivilegeTypeId", model.getDeletePrivilegeTypeId());
			builder.setField("FDeleteUserFieldName", model.getDeleteUserFieldName());
			getExecutor().execute(builder);
		}
	}

	@Override
	public void deleteSlaveUnitPrivilege(DaoContext dc, UUID unitId) {
		String sql = "delete from TsSlaveUnitPrivilege where FUnitId = ?";
		getExecutor().execute(sql, unitId);
	}

	@Override
	public void deleteByUnit(DaoContext dc, UUID unitId) {
		// Role links go first because their subquery selects from TsPrivilege. Deleting the
		// privileges first would leave TsRolePrivilege rows that no later query could find.
		String sql = " delete from TsRolePrivilege where FPrivilegeId in (select FId from TsPrivilege where FUnitId = ?)";
		getExecutor().execute(sql, unitId);
		sql = "delete from TsPrivilege where FUnitId = ?";
		getExecutor().execute(sql, unitId);
	}

	@Override
	public void deleteByUnitAndType(DaoContext dc, UUID unitId, UUID privilegeTypeId) {
		// Same two-step order as deleteByUnit, limited to one privilege type within the unit.
		String sql = " delete from TsRolePrivilege where FPrivilegeId in ( select FId from TsPrivilege where FUnitId = ? and FPrivilegeTypeId = ? )";
		getExecutor().execute(sql, unitId, privilegeTypeId);
		sql = "delete from TsPrivilege where FUnitId = ? and FPrivilegeTypeId = ?";
		getExecutor().execute(sql, unitId, privilegeTypeId);
	}

	@Override
	public DataSet<PrivilegeModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
		// Reads TsPrivilege directly rather than the fetch target, sorted by name.
		String sql = "select * from TsPrivilege where FUnitId = ? order by FName";
		return getExecutor().getDataSet(PrivilegeModel.class, sql, unitId);
	}

	@Override
	public DataSet<SlaveUnitPrivilegeModel> getSlaveUnitPrivilegesForSqlExport(DaoContext dc, UUID unitId) {
		String sql = "select * from TsSlaveUnitPrivilege where FUnitId = ?";
		return getExecutor().getDataSet(SlaveUnitPrivilegeModel.class, sql, unitId);
	}

	@Override
	public String[] getUnitAccessFieldNames(DaoContext dc, UUID unitId) {
		// Names come back in FIndex order, which setUnitAccessFieldNames writes as 1..n.
		String sql = "select FFieldName from TsUnitAccessField where FUnitId = ? order by FIndex";
		return ArrayUtil.toStringArray(getExecutor().getStringList(sql, unitId));
	}

	@Override
	public List<FieldModel> getCustomizedUnitAccessFields(DaoContext dc) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		// Covers only units with FSupportPrivilegeField = 1 and only fields listed in
		// TsUnitAccessField. Rows are grouped by unit and follow the access-field index.
		// XIsTreeStructure is null when the field has no entity unit.
		String sql =
			" select F.*, EU.FIsTreeStructure as XIsTreeStructure from " + fieldTarget + " F " +
			"	inner join TsUnit U on U.FId = F.FUnitId " +
			"	inner join TsUnitAccessField A on A.FUnitId = U.FId and A.FFieldName = F.FName " +
			"	left outer join TsUnit EU on EU.FId = F.FEntityUnitId " +
			" where U.FSupportPrivilegeField = 1 " +
			" order by U.FId, A.FIndex";
		return getExecutor().getObjectList(FieldModel.class, sql);
	}

	@Override
	public List<FieldModel> getDefaultUnitAccessFields(DaoContext dc) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		// For units with FSupportPrivilegeField = 0, picks FUserId entity boxes pointing at the
		// user unit and FDepartmentId entity boxes pointing at the department unit. Sorting FName
		// descending puts FUserId before FDepartmentId within each unit.
		String sql =
			" select F.*, EU.FIsTreeStructure as XIsTreeStructure from " + fieldTarget + " F " +
			"	inner join TsUnit U on U.FId = F.FUnitId " +
			"	left outer join TsUnit EU on EU.FId = F.FEntityUnitId " +
			" where U.FSupportPrivilegeField = 0 and ((F.FName = 'FUserId' and F.FType = 'EntityBox' and F.FEntityUnitId=?) or (F.FName = 'FDepartmentId' and F.FType = 'EntityBox' and F.FEntityUnitId=?)) " +
			" order by U.FId, F.FName desc";
		return getExecutor().getObjectList(FieldModel.class, sql, UserHome.UNIT_ID, DepartmentHome.UNIT_ID);
	}

	@Override
	public void setUnitAccessFieldNames(DaoContext dc, UUID unitId, String[] fieldNames) {
		Executor exec = getExecutor();
		String sql = "delete from TsUnitAccessField where FUnitId = ?";
		// Replaces the unit's list wholesale: old rows are deleted, then the new names are
		// inserted with 1-based FIndex. For example, ["A","B"] gives (unit, A, 1) and (unit, B,
		// 2).
		exec.update(sql, unitId);

		sql = "insert into TsUnitAccessField (FUnitId, FFieldName, FIndex) values (?, ?, ?)";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] { unitId, fieldNames[i], i + 1 };
		}
		exec.executeBatch(sql, args);
	}

	@Override
	public List<UserAccessFieldModel> getUserAccessFields(DaoContext dc) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String relationTarget = UnitHome.getDao().getFetchTarget(dc, RelationHome.UNIT_ID);
		// Three row types are handled. Field joins a field of the user unit by name. RelationField
		// joins a field of the relation's second unit (FUnitId2). Relation needs only the
		// relation, so its F columns stay null. The where clause drops rows whose field or
		// relation no longer resolves.
		String sql =
			" select " +
			"	U.FId, U.FType, " +
			"	R.FId as FRelationId, R.FName as FRelationName, " +
			"	F.FName as FFieldName, F.FTitle as FFieldTitle, " +
			"	F.FType as XFieldType, F.FEntityUnitId as XEntityUnitId, F.FDictionaryId as XDictionaryId, F.FId as XFieldId, R.FUnitId2 as XRelationUnitId" +
			" from TsUserAccessField U  " +
			"	left outer join " + relationTarget + " R on R.FId = U.FRelationId " +
			"	left outer join " + fieldTarget + " F on(U.FType = ? and F.FUnitId = ? and F.FName = U.FFieldName) or (U.FType = ? and F.FUnitId = R.FUnitId2 and F.FName = U.FFieldName)" +
			" where (U.FType = ? and F.FId is not null) or (U.FType = ? and R.FId is not null) or (U.FType = ? and F.FId is not null and R.FId is not null)" +
			" order by U.FIndex";
		// Values follow placeholder order: the join's type, user unit and type, then the where
		// clause's three types.
		Object[] args = new Object[] {
				"Field", UserHome.UNIT_ID, "RelationField",
				"Field", "Relation", "RelationField" };
		return getExecutor().getObjectList(UserAccessFieldModel.class, sql, args);
	}

	@Override
	public void setUserAccessFields(DaoContext dc, UserAccessFieldModel[] fields) {
		Executor exec = getExecutor();
		// Clears every row, not just one group. The array is then reinserted with fresh ids and
		// 1-based FIndex in array order.
		String sql = "delete from TsUserAccessField";
		exec.update(sql);

		sql = "insert into TsUserAccessField (FId, FType, FRelationId, FFieldName, FIndex) values (?, ?, ?, ?, ?)";
		Object[][] args = new Object[fields.length][];
		for (int i = 0; i < fields.length; i++) {
			UserAccessFieldModel f = fields[i];
			args[i] = new Object[] {
					UuidUtil.randomUuid(), f.getType(),
					f.getRelationId(), f.getFieldName(), i + 1 };
		}
		exec.executeBatch(sql, args);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object[] getPrivilegeEntityAndDictionaryMap(DaoContext dc, UUID userId) {
		// The result is a two-element array [entityMap, dictionaryMap]. entityMap is keyed by
		// entity unit id and dictionaryMap by dictionary id.
		Map<UUID, Set<UUID>> entityMap = new HashMap<UUID, Set<UUID>>();
		Map<UUID, Set<String>> dictionaryMap = new HashMap<UUID, Set<String>>();
		UserModel user = UserHome.getDao().getItem(dc, userId);
		for (UserAccessFieldModel m : getUserAccessFields(dc)) {
			String type = m.getType();
			boolean isField = type.equals("Field");
			boolean isRelation = type.equals("Relation");
			boolean isRelationField = type.equals("RelationField");
			// 存在外键字段或属于关系
			UUID relationUnitId = m.getUuid("XRelationUnitId");

			List<? extends EntityModel> entities = new ArrayList<EntityModel>();
			// For Field rows the only source entity is the user. For Relation and RelationField
			// rows, the sources are entities of the relation's second unit, filtered by the
			// relation's SQL for this user.
			if (isField) {
				ListUtil.addAll(entities, user);
			} else {
				// Uses the ServiceContext bound to the current thread, not one derived from dc.
				ServiceContext sc = ServiceContext.getThreadInstance();
				ParamSql ps = RelationHome.getService().getSqlWhere(sc, m.getRelationId(), userId);
				EntityDao<? extends EntityModel> entityDao = Registry.getEntityDao(relationUnitId);
				DataSet<? extends EntityModel> ds = entityDao.getItems(dc, null, ps.getSql(), null, ps.getParameterArray());
				ListUtil.addAll(entities, ds);
			}
			
			FieldModel field;
			String fieldName;
			// Field and RelationField read the configured field. Relation reads the key field of
			// the relation unit, so the ids of the related entities themselves are collected.
			if (isField || isRelationField) {
				// 外键字段
				field = FieldHome.getDao().getItem(dc, m.getUuid("XFieldId"));
				fieldName = m.getFieldName();
			} else {
				// 关系，获取主键字段
				UnitModel unit = UnitHome.getDao().getItem(dc, m.getUuid("XRelationUnitId"));
				fieldName = unit.getKeyField();
				field = FieldHome.getDao().getItem(dc, unit.getId(), fieldName);
			}
			
			// For Relation rows the map key is the relation unit, because key values belong to it.
			// Other rows use the field's entity unit.
			UUID entityUnitId = m.getUuid(isRelation ? "XRelationUnitId" : "XEntityUnitId");
			UUID dictionaryId = m.getUuid("XDictionaryId");
			for (EntityModel entity : entities) {
				// The first matching kind wins. Fields of any other kind add nothing and create no
				// map entry. For example, a Field row for FDepartmentId pointing at department
				// unit D, on a user in department X, yields entityMap {D: {X}}.
				if (field.isEntityOrKeyType()) {
					addUuid(entityMap, entityUnitId, entity.getUuid(fieldName));
				} else if (field.isMultiEntityBox()) {
					addUuid(entityMap, entityUnitId, entity.getUuids(fieldName));
				} else if (field.isDictionaryType()) {
					addString(dictionaryMap, dictionaryId, entity.getString(fieldName));
				}
			}
		}
		return new Object[] { entityMap, dictionaryMap };
	}
	
	/**
	 * The key's set is created on first call even if every value is null, so a key can map to an
	 * empty set. Null values are skipped, and the HashSet removes duplicates.
	 */
	private void addUuid(Map<UUID, Set<UUID>> map, UUID key, UUID... values) {
		if (!map.containsKey(key)) {
			map.put(key, new HashSet<UUID>());
		}
		for (UUID value : values) {
			if (value != null) {
				map.get(key).add(value);
			}
		}
	}

	/**
	 * Same as addUuid, but values that StringUtil.isEmpty reports as empty are skipped.
	 */
	private void addString(Map<UUID, Set<String>> map, UUID key, String... values) {
		if (!map.containsKey(key)) {
			map.put(key, new HashSet<String>());
		}
		for (String value : values) {
			if (!StringUtil.isEmpty(value)) {
				map.get(key).add(value);
			}
		}
	}

	@Override
	public void deleteTempPrivilege(DaoContext dc, UUID userId) {
		// Removes the user's temporary grants across all units.
		String sql = "delete from TsTempPrivilege where FUserId = ?";
		getExecutor().execute(sql, userId);
	}

	@Override
	public void grantTempPrivilege(DaoContext dc, UUID userId, UUID unitId, UUID[] entityIds) {
		Executor exec = getExecutor();
		// The existing rows for these entities are deleted first, so a regrant replaces the row
		// and refreshes FGrantTime instead of adding a duplicate. The args are userId, unitId,
		// then the entity ids, matching placeholder order.
		String sql = " delete from TsTempPrivilege where FUserId = ? and FUnitId = ? and FEntityId in (" + StringUtil.join("?", entityIds.length) + ")";
		Object[] args1 = ArrayUtil.join(Object.class, userId, unitId, entityIds);
		exec.execute(sql, args1);
		// One timestamp is shared by every row in the batch.
		Date now = new Date();
		// Uses the MySQL "insert ... set" form; one row is written per entity id.
		sql = " insert into TsTempPrivilege set FUserId=?, FUnitId=?, FEntityId=?, FGrantTime=?";
		Object[][] args2 = new Object[entityIds.length][];
		for (int i = 0; i < entityIds.length; i++) {
			args2[i] = new Object[] {userId, unitId, entityIds[i], now};
		}
		exec.executeBatch(sql, args2);
	}
}
