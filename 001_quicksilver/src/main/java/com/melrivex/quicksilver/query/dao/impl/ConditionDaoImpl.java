/*
 * Stores a condition expression as a header row in TsCondition, a tree of nested groups in
 * TsConditionGroup and leaf comparisons in TsConditionPart. insert writes the header and then
 * walks the model's root group recursively, numbering siblings from 1. getItem reads the three
 * tables back, rebuilds the same tree and sorts each group. delete removes the rows and clears the
 * qs_condition cache region that getItem fills. The export methods return raw rows of the
 * conditions used by a unit's public query schemas or list colors.
 */
package com.melrivex.quicksilver.query.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.dao.ConditionDao;
import com.melrivex.quicksilver.query.model.ConditionGroupModel;
import com.melrivex.quicksilver.query.model.ConditionModel;
import com.melrivex.quicksilver.query.model.ConditionPartModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ConditionDaoImpl extends BaseDaoImpl implements ConditionDao {
	/**
	 * Results are cached per language and condition ID, so one condition can have several cache
	 * entries.
	 */
	@CacheResult(region = "qs_condition", key = "item/<0.getLanguage()>/<1>")
	@Override
	public ConditionModel getItem(DaoContext dc, UUID conditionId) {
		Executor exec = getExecutor();
		
		String sql = "select * from TsCondition where FId = ?";
		Record rec = exec.getRecord(sql, conditionId);
		// An unknown ID raises SystemException carrying the display name of the condition unit and
		// the requested ID.
		if (rec == null) {
			String text = UnitHome.getDao().getItem(dc, ConditionHome.UNIT_ID).getName();
			throw new SystemException("Qs.Entity.NotExistById", text, conditionId);
		}
		// model.group acts as the root: groups with no parent and parts with no group are attached
		// to it.
		ConditionModel model = new ConditionModel(rec);
		
		sql = "select * from TsConditionGroup where FConditionId = ?";
		DataSet<Record> groups =  exec.getDataSet(sql, conditionId);
		// All groups are mapped first, so a child can find its parent whatever order the rows
		// arrive in.
		Map<UUID, ConditionGroupModel> groupMap = new HashMap<UUID, ConditionGroupModel>();
		for (Record r: groups) {
			ConditionGroupModel group = new ConditionGroupModel(r);
			groupMap.put(group.id, group);
		}
		for (ConditionGroupModel group: groupMap.values()) {
			// Every non-null FParentId must name a group of the same condition, because the
			// looked-up parent is used without a null check.
			ConditionGroupModel parent = group.parentId == null? model.group: groupMap.get(group.parentId);
			parent.items.add(group);
		}
		
		sql = "select * from TsConditionPart where FConditionId = ?";
		DataSet<Record> parts =  exec.getDataSet(sql, conditionId);
		for (Record r: parts) {
			ConditionPartModel part = new ConditionPartModel(r);
			// Likewise, a non-null FGroupId must name a group of this condition.
			ConditionGroupModel group = part.groupId == null? model.group: groupMap.get(part.groupId);
			group.items.add(part);
		}
		
		// Sorting waits until every group and part is attached, so each list is complete before it
		// is ordered.
		for (ConditionGroupModel group: groupMap.values()) {
			group.sortItems();
		}
		model.group.sortItems();
		
		return model;
	}

	@Override
	public void delete(DaoContext dc, UUID conditionId) {
		Executor exec = getExecutor();
		
		// Rows that refer to the condition are deleted before the TsCondition row itself.
		String sql = "delete from TsConditionPart where FConditionId = ?";
		exec.update(sql, conditionId);
		sql = "delete from TsConditionGroup where FConditionId = ?";
		exec.update(sql, conditionId);
		sql = "delete from TsCondition where FId = ?";
		exec.update(sql, conditionId);
		
		// The whole region is cleared because cache keys also include the language, so one
		// condition may be cached under several keys.
		CacheHome.getCache("qs_condition").clear();
	}

	@Override
	public UUID insert(DaoContext dc, ConditionModel condition) {
		// Only FUnitId is set on the header; the executor returns the generated UUID key.
		SingleUuidKeyInsertBuilder builder = new SingleUuidKeyInsertBuilder("TsCondition", "FId");
		builder.setField("FUnitId", condition.unitId);
		UUID id = (UUID) getExecutor().insert(builder);
		
		// Top-level items get a null group ID and indexes 1..n in list order; for root [part A,
		// group G[B, C]], A gets index 1, G gets 2, and B and C get 1 and 2 under G.
		int n = condition.group.items.size();
		for (int i = 0; i < n; i++) {
			insert(dc, condition.group.items.get(i), id, null, i + 1);
		}
		return id;
	}
	
	/**
	 * Anything that is not a ConditionPartModel is cast to ConditionGroupModel; returns the
	 * generated ID of the row it wrote.
	 */
	private UUID insert(DaoContext dc, Object item, UUID conditionId, UUID groupId, int index) {
		if (item instanceof ConditionPartModel) {
			ConditionPartModel part = (ConditionPartModel) item;
			
			SingleUuidKeyInsertBuilder builder = new SingleUuidKeyInsertBuilder("TsConditionPart", "FId");
			builder.setField("FConditionId", conditionId);
			// A null group ID marks a top-level part, which getItem attaches to the root group.
			builder.setField("FGroupId", groupId);
			builder.setField("FIndex", index);
			builder.setField("FFieldName", part.fieldName);
			builder.setField("FOperator",  part.operator);
			builder.setField("FValue",  part.value);
			builder.setField("FText",  part.text);
			return (UUID) getExecutor().insert(builder);
		} else {
			ConditionGroupModel group = (ConditionGroupModel)item;
			SingleUuidKeyInsertBuilder builder = new SingleUuidKeyInsertBuilder("TsConditionGroup", "FId");
			builder.setField("FConditionId", conditionId);
			builder.setField("FParentId", groupId);
			builder.setField("FIndex", index);
			builder.setField("FRelationId", group.relationId);
			builder.setField("FOperator", group.operator);
			// The group row must exist first, because its generated ID becomes the FParentId or
			// FGroupId of its children.
			UUID id = (UUID) getExecutor().insert(builder);
			
			int n = group.items.size();
			for (int i = 0; i < n; i++) {
				insert(dc, group.items.get(i), conditionId, id, i + 1);
			}
			return id;
		}
	}

	@Override
	public DataSet<?> getItemsForQuerySchemaSqlExport(DaoContext dc, UUID unitId) {
		// Only conditions of the unit that belong to public query schemas are exported, ordered by
		// schema index.
		String sql = " select c.* from TsCondition c inner join TsQuerySchema q on q.FConditionId = c.FId where c.FUnitId = ? and q.FPublic = 1 order by q.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}

	@Override
	public DataSet<?> getGroupsForQuerySchemaSqlExport(DaoContext dc, UUID unitId) {
		// Ordering by schema index and then group index keeps these rows aligned with the
		// condition rows of getItemsForQuerySchemaSqlExport.
		String sql = " select g.* from TsConditionGroup g inner join TsCondition c on c.FId = g.FConditionId inner join TsQuerySchema q on q.FConditionId = c.FId where c.FUnitId = ? and q.FPublic = 1 order by q.FIndex, g.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}

	@Override
	public DataSet<?> getPartsForQuerySchemaSqlExport(DaoContext dc, UUID unitId) {
		String sql = " select p.* from TsConditionPart p inner join TsCondition c on c.FId = p.FConditionId inner join TsQuerySchema q on q.FConditionId = c.FId where c.FUnitId = ? and q.FPublic = 1 order by q.FIndex, p.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}

	@Override
	public DataSet<?> getItemsForListColorSqlExport(DaoContext dc, UUID unitId) {
		// For list colors the unit filter is on the list color row and no public flag applies.
		String sql = " select c.* from TsCondition c inner join TsListColor q on q.FConditionId = c.FId where q.FUnitId = ? order by q.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}

	@Override
	public DataSet<?> getGroupsForListColorSqlExport(DaoContext dc, UUID unitId) {
		String sql = " select g.* from TsConditionGroup g inner join TsCondition c on c.FId = g.FConditionId inner join TsListColor q on q.FConditionId = c.FId where q.FUnitId = ? order by q.FIndex, g.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}

	@Override
	public DataSet<?> getPartsForListColorSqlExport(DaoContext dc, UUID unitId) {
		String sql = " select p.* from TsConditionPart p inner join TsCondition c on c.FId = p.FConditionId inner join TsListColor q on q.FConditionId = c.FId where q.FUnitId = ? order by q.FIndex, p.FIndex";
		return getExecutor().getDataSet(sql, unitId);
	}
}
