/*
 * Stores and applies relation definitions between units, kept in TsRelation as mirrored pairs:
 * each relation row is linked through FOppositeId to a row with the two sides swapped. The
 * definition getters carry CacheResult annotations in region qs_relation. The link operations
 * (setRelation, unsetRelation, existRelation, getEntityIds) first load the definition through
 * getItem and then work either on a separate link table in the first unit's data source or on a
 * reference column in one unit's own table. insert, update and delete keep both rows of a pair in
 * step, and table relations get their link table created or extended on insert and update.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.RelationDao;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Connection;
import java.util.List;
import java.util.UUID;

public class RelationDaoImpl extends EntityDaoImpl<RelationModel> implements RelationDao {

	public RelationDaoImpl() {
		super(RelationHome.UNIT_ID, RelationModel.class);
	}

	@Override
	@CacheResult(region = "qs_relation", key = "item/<0.getLanguage()>/<1>")
	public RelationModel getItem(DaoContext dc, UUID id) {
		return super.getItem(dc, id);
	}

	@Override
	@CacheResult(region = "qs_relation", key = "itemsByUnitId/<0.getLanguage()>/<1>")
	public DataSet<RelationModel> getItemsByUnitId(DaoContext dc, UUID unitId) {
		// The table name comes from the unit DAO's fetch target for the relation unit, not from
		// the literal TsRelation used further down. Filtering on FUnitId1 returns only the rows
		// seen from that unit's side; the mirrored rows cover the other side.
		final String tableName = UnitHome.getDao().getFetchTarget(dc, RelationHome.UNIT_ID);
		String sql = "select * from " + tableName + " where FUnitId1 = ?";
		return getExecutor().getDataSet(RelationModel.class, sql, new Object[] { unitId });
	}

	@Override
	@CacheResult(region = "qs_relation", key = "item/<0.getLanguage()>/<1>$<2>")
	public RelationModel getItemByUnitId(DaoContext dc, UUID unitId1, UUID unitId2) {
		final String tableName = UnitHome.getDao().getFetchTarget(dc, RelationHome.UNIT_ID);
		String sql = "select * from " + tableName + " where FUnitId1=? and FUnitId2=?";
		return getExecutor().getObject(RelationModel.class, sql, new Object[] { unitId1, unitId2 });
	}

	@Override
	public void setRelation(DaoContext dc, UUID relationId, UUID entityId1, UUID entityId2) {
		RelationModel relation = getItem(dc, relationId);
		// Only table relations are written here; for a field relation the method returns without
		// any change.
		if (relation.isTableRelation()) {
			UnitModel unit = UnitHome.getDao().getItem(dc, relation.getUnitId1());
			Executor exec = getExecutor(unit.getDataSource());
			String table = relation.getTable();
			String field1 = relation.getField1();
			String field2 = relation.getField2();
			String sql = "select 1 from " + table + " where " + field1 + " = ? and " + field2 + " = ?";
			// A link that already exists is rejected, and both entity names are fetched through
			// each side's registered entity DAO to fill the message.
			if (exec.exists(sql, new Object[] { entityId1, entityId2 })) {
				String name1 = Registry.getEntityDao(relation.getUnitId1()).getName(dc, entityId1);
				String name2 = Registry.getEntityDao(relation.getUnitId2()).getName(dc, entityId2);
				throw new BusinessException("Qs.Relation.EntityRelationExist", new Object[] { name1, name2 });
			}
			sql = "insert into " + table + " set " + field1 + " = ?, " + field2 + " = ?";
			// Parameters bind as field1 = entityId1 and field2 = entityId2, matching the lookup
			// just above.
			exec.execute(sql, new Object[] { entityId1, entityId2 });
		}
	}

	@Override
	public void unsetRelation(DaoContext dc, UUID relationId, UUID entityId1, UUID entityId2) {
		RelationModel relation = getItem(dc, relationId);
		UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
		if (relation.isTableRelation()) {
			String sql = " delete from " + relation.getTable() + " where " + relation.getField1() + " = ? and " + relation.getField2() + " = ?";
			// Link table rows live in the first unit's data source, the same one
			// ensureRelationTable creates the table in.
			this.getExecutor(unit1.getDataSource()).update(sql, new Object[] { entityId1, entityId2 });
		} else {
			// If field1 is unit1's key, the reference column (field2) sits in unit1's table;
			// otherwise field1 is a column in unit2's table. Example: field1 = unit1 key, field2 =
			// CustomerId gives "update unit1table set CustomerId = null where key = entityId1 and
			// CustomerId = entityId2".
			boolean useFirstTable = relation.getField1().equals(unit1.getKeyField());
			UnitModel unit = UnitHome.getDao().getItem(dc, useFirstTable ? relation.getUnitId1() : relation.getUnitId2());
			String dynamicField = useFirstTable ? relation.getField2() : relation.getField1();
			String sql = " update " + unit.getTable() + " set " + dynamicField + " = null where " + unit.getKeyField() + " = ? and " + dynamicField + " = ?";
			// unit1's row is keyed by entityId1 and refers to entityId2; unit2's row is keyed by
			// entityId2 and refers to entityId1 (see unsetRelation(dc, relationId, entityId1)).
			Object[] params = useFirstTable ? new Object[] { entityId1, entityId2 } : new Object[] { entityId2, entityId1 };
			this.getExecutor(unit.getDataSource()).update(sql, params);
		}

	}

	@Override
	public void unsetRelation(DaoContext dc, UUID relationId, UUID entityId1) {
		RelationModel relation = getItem(dc, relationId);
		UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
		String field1 = relation.getField1();
		if (relation.isTableRelation()) {
			// Removes every link of entityId1, whatever the second entity is.
			String sql = " delete from " + relation.getTable() + " where " + field1 + " = ?";
			this.getExecutor(unit1.getDataSource()).update(sql, new Object[] { entityId1 });
		} else if (!relation.getField1().equals(unit1.getKeyField())) {
			UnitModel unit2 = UnitHome.getDao().getItem(dc, relation.getUnitId2());
			String sql = " update " + unit2.getTable() + " set " + field1 + " = null where " + field1 + " = ?";
			this.getExecutor(unit2.getDataSource()).update(sql, new Object[] { entityId1 });
		}
	}

	@Override
	public boolean existRelation(DaoContext dc, UUID relationId, UUID entityId1) {
		RelationModel relation = getItem(dc, relationId);
		UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
		if (relation.isTableRelation()) {
			String sql = "select 1 from " + relation.getTable() + " where " + relation.getField1() + " = ?";
			return this.getExecutor(unit1.getDataSource()).exists(sql, new Object[] { entityId1 });
		} else {
			// Both branches filter on field1. When field1 is unit1's key, the query matches
			// entityId1's own row, so the result is true whenever that row exists in unit1's
			// table.
			boolean useFirstTable = relation.getField1().equals(unit1.getKeyField());
			UnitModel unit = UnitHome.getDao().getItem(dc, useFirstTable ? relation.getUnitId1() : relation.getUnitId2());
			String sql = "select 1 from " + unit.getTable() + " where " + relation.getField1() + " = ?";
			return this.getExecutor(unit.getDataSource()).exists(sql, new Object[] { entityId1 });
		}
	}

	@Override
	public List<UUID> getEntityIds(DaoContext dc, UUID relationId, UUID entityId1) {
		RelationModel relation = getItem(dc, relationId);
		UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
		if (relation.isTableRelation()) {
			String sql = " select " + relation.getField2() + " from " + relation.getTable() + " where " + relation.getField1() + " = ?";
			return this.getExecutor(unit1.getDataSource()).getUuidList(sql, new Object[] { entityId1 });
		} else {
			// First-table case: reads field2 from entityId1's own row, so at most one id comes
			// back. Otherwise it returns the key (field2) of every unit2 row whose field1 points
			// at entityId1.
			boolean useFirstTable = relation.getField1().equals(unit1.getKeyField());
			UnitModel unit = UnitHome.getDao().getItem(dc, useFirstTable ? relation.getUnitId1() : relation.getUnitId2());
			// "is not null" drops rows whose reference column has been cleared, for example by
			// unsetRelation.
			String sql = " select " + relation.getField2() + " from " + unit.getTable() + " where " + relation.getField1() + " = ? and " + relation.getField2() + " is not null";
			return this.getExecutor(unit.getDataSource()).getUuidList(sql, new Object[] { entityId1 });
		}
	}

	@Override
	public RelationModel getFieldRelation(DaoContext dc, UUID unitId, String fieldName) {
		// Field relations are found by first unit plus the column name stored in FField2, with
		// FType fixed to "field".
		String sql = "select * from TsRelation where FUnitId1 = ? and FField2 = ? and FType = ?";
		return getExecutor().getObject(RelationModel.class, sql, new Object[] { unitId, fieldName, "field" });
	}

	@Override
	public boolean hasFieldRelation(DaoContext dc, UUID unitId, String fieldName) {
		String sql = "select 1 from TsRelation where FUnitId1 = ? and FField2 = ? and FType = ?";
		return getExecutor().exists(sql, new Object[] { unitId, fieldName, "field" });
	}

	@Override
	public UUID getOppositeFieldRelationId(DaoContext dc, UUID unitId, String fieldName) {
		// Returns the id of the mirrored row for the same field relation as getFieldRelation.
		String sql = "select FOppositeId from TsRelation where FUnitId1 = ? and FField2 = ? and FType = ?";
		return getExecutor().getUuid(sql, new Object[] { unitId, fieldName, "field" });
	}

	@Override
	public UUID insert(DaoContext dc, RelationModel relation) {
		// The main row is inserted first so its id can be put on the opposite row. The opposite's
		// id only exists after the second insert, so FOppositeId on the main row is filled by a
		// separate update.
		UUID id = super.insert(dc, relation);
		RelationModel opposite = this.getOppositeRelation(relation);
		opposite.setOppositeId(id);
		UUID oppositeId = super.insert(dc, opposite);
		String sql = "update TsRelation set FOppositeId = ? where FId = ?";
		this.getExecutor().execute(sql, new Object[] { oppositeId, id });
		// The link table is checked only after both definition rows exist.
		if (relation.isTableRelation()) {
			this.ensureRelationTable(dc, relation);
		}
		return id;
	}

	@Override
	public void update(DaoContext dc, UUID id, RelationModel relation) {
		// The opposite row is rebuilt from the incoming values, so its swapped fields follow the
		// edit. It overwrites the stored opposite row under its existing id.
		UUID oppositeId = this.getOppositeRelationId(dc, id);
		RelationModel opposite = this.getOppositeRelation(relation);
		if (relation.isTableRelation()) {
			this.ensureRelationTable(dc, relation);
		}
		super.update(dc, id, relation);
		super.update(dc, oppositeId, opposite);
	}

	@Override
	public void delete(DaoContext dc, UUID id) {
		// The opposite id must be read before the main row is deleted, since it is looked up from
		// that row.
		UUID oppositeId = this.getOppositeRelationId(dc, id);
		super.delete(dc, id);
		super.delete(dc, oppositeId);
	}

	/**
	 * Creates the link table with two uuid columns and an index on each, or adds whichever of the
	 * two columns is missing. It uses a connection from unit1's data source, closed in the finally
	 * block.
	 */
	private void ensureRelationTable(DaoContext dc, RelationModel relation) {
		String table = relation.getTable();
		String field1 = relation.getField1();
		String field2 = relation.getField2();
		UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
		Connection cn = ConnectionHome.getConnection(unit1.getDataSource());
		try {
			if (!DatabaseInspector.getInstance(cn).tableExists(table)) {
				String sql = "create table " + table + " (" + field1 + " uuid," + field2 + " uuid)";
				StaticExecutor.execute(cn, sql, new Object[] {});
				// Index names drop the table's first character. Example: table "TrOrderTag" yields
				// "IrOrderTag1" and "IrOrderTag2".
				sql = "create index I" + table.substring(1) + "1 on " + table + " (" + field1 + ")";
				StaticExecutor.execute(cn, sql, new Object[] {});
				sql = "create index I" + table.substring(1) + "2 on " + table + " (" + field2 + ")";
				StaticExecutor.execute(cn, sql, new Object[] {});
			} else {
				// For a table that already exists, only missing columns are added; existing
				// columns are left unchanged and no indexes are created.
				String[] fields = { field1, field2 };
				for (String field : fields) {
					if (!DatabaseInspector.getInstance(cn).columnExists(table, field)) {
						String sql = "alter table " + table + " add " + field + " uuid";
						StaticExecutor.execute(cn, sql, new Object[] {});
					}
				}
			}
		} finally {
			Closer.close(cn);
		}
	}

	/**
	 * Builds the mirrored definition by swapping every paired attribute, including the name with
	 * the opposite name; type and table are shared. Id and opposite id are left for the caller to
	 * set.
	 */
	private RelationModel getOppositeRelation(RelationModel relation) {
		RelationModel opposite = new RelationModel();
		opposite.setUnitId1(relation.getUnitId2());
		opposite.setUnitId2(relation.getUnitId1());
		opposite.setName(relation.getOppositeName());
		opposite.setOppositeName(relation.getName());
		opposite.setType(relation.getType());
		opposite.setTable(relation.getTable());
		opposite.setField1(relation.getField2());
		opposite.setField2(relation.getField1());
		opposite.setDeleteAction1(relation.getDeleteAction2());
		opposite.setDeleteAction2(relation.getDeleteAction1());
		opposite.setPrivilegeTypeId1(relation.getPrivilegeTypeId2());
		opposite.setPrivilegeTypeId2(relation.getPrivilegeTypeId1());
		return opposite;
	}

	private UUID getOppositeRelationId(DaoContext dc, UUID id) {
		final String sql = "select FOppositeId from TsRelation where FId = ?";
		return getExecutor().getUuid(sql, new Object[] { id });
	}

	@Override
	public DataSet<RelationModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
		// Returns the relations stored for one unit's side, grouped by the other unit.
		final String sql = "select * from TsRelation where FUnitId1 = ? order by FUnitId2";
		return getExecutor().getDataSet(RelationModel.class, sql, new Object[] { unitId });
	}

	@Override
	public boolean exists(DaoContext dc, UUID id, RelationModel relation) {
		// A duplicate is the same table with the same two fields. A given id excludes that row, so
		// an edit does not match itself. The mirrored row stores the fields swapped, so it only
		// matches when the two fields are equal.
		String sql = "select * from TsRelation where FTable = ? and FField1 = ? and FField2 = ?";
		if (id == null) {
			return this.getExecutor().exists(sql, new Object[] {
				relation.getTable(), relation.getField1(), relation.getField2()
			});
		} else {
			return this.getExecutor().exists(sql + " and FId <> ?", new Object[] {
				relation.getTable(), relation.getField1(), relation.getField2(), id
			});
		}
	}

	@Override
	public RelationModel getItemForJson(DaoContext dc, UUID id) {
		// The two left outer joins still return the relation when a unit row is missing, with that
		// side's code, name and icon null. The aliases name the columns the model is filled from.
		String sql = " select r.FUnitId1, u.FCode as FUnitCode1, u.FName as FUnitName1, u.FIcon as FUnitIcon1, " +
				"r.FUnitId2, o.FCode as FUnitCode2, o.FName as FUnitName2, o.FIcon as FUnitIcon2" +
				" from TsRelation r" +
				" left outer join TsUnit u on u.FId = r.FUnitId1" +
				" left outer join TsUnit o on o.FId = r.FUnitId2" +
				" where r.FId = ?";
		return getExecutor().getObject(RelationModel.class, sql, new Object[] { id });
	}

}
