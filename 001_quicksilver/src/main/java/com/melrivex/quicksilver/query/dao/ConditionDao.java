package com.melrivex.quicksilver.query.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.query.model.ConditionModel;

import java.util.UUID;

/**
 * Condition storage: one TsCondition row, with its TsConditionGroup and TsConditionPart rows keyed
 * by FConditionId.
 */
public interface ConditionDao extends BaseDao {
	/**
	 * 获取指定条件表达式
	 * @param dc 数据库上下文
	 * @param conditionId 条件表达式ID
	 * @return 指定条件表达式
	 */
	ConditionModel getItem(DaoContext dc, UUID conditionId);

	/**
	 * The three QuerySchemaSqlExport methods cover conditions of public query schemas; the three
	 * ListColorSqlExport methods cover list colour conditions.
	 */
	DataSet<?> getItemsForQuerySchemaSqlExport(DaoContext dc, UUID unitId);
	
	DataSet<?> getGroupsForQuerySchemaSqlExport(DaoContext dc, UUID unitId);
	
	DataSet<?> getPartsForQuerySchemaSqlExport(DaoContext dc, UUID unitId);
	
	DataSet<?> getItemsForListColorSqlExport(DaoContext dc, UUID unitId);
	
	DataSet<?> getGroupsForListColorSqlExport(DaoContext dc, UUID unitId);
	
	DataSet<?> getPartsForListColorSqlExport(DaoContext dc, UUID unitId);

	/**
	 * 新增条件表达式
	 * @param dc 数据库上下文
	 * @param condition 新增的条件表达式
	 * @return 新增条件表达式的ID
	 */
	UUID insert(DaoContext dc, ConditionModel condition);

	/**
	 * 删除条件表达式
	 * @param dc 数据库上下文
	 * @param conditionId 删除的条件表达式的ID
	 */
	void delete(DaoContext dc, UUID conditionId);
}
