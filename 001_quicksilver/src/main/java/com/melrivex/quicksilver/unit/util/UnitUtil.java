/*
 * Builds a SQL fragment that can stand in for a unit's table. It is either the unit's fetch target
 * with an alias, or a parenthesized select that adds left joins for join and entity-text fields,
 * subqueries for sql-sourced fields, and the unit's filter condition. The unit, its field map and
 * its local text field names are read through UnitHome and FieldHome. Each requested field is
 * sorted into a column builder while join clauses accumulate, and the shape of the final statement
 * depends on which builders end up non-empty.
 */
package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UnitUtil {
	/**
	 * get unit table/query, and then used as table name in sql
	 * 把unit转换为Sql表名或查询,可以直接当作普通查询的表名使用
	 * @param dc 数据库访问上下文 database context
	 * @param unitId 单元id unit id
	 * @param alias 别名,null表示不要把as xxx加入查询语句中
	 * @param fieldNameArrays filed names in arrays
	 * @return entity loading sql
	 */
	public static ParamSql getEntityView(DaoContext dc, UUID unitId, String alias, String[]... fieldNameArrays) {
		// Passing null for fetchTable makes the other overload fall back to the unit's fetch
		// target from UnitDao.
		return UnitUtil.getEntityView(dc, unitId, null, alias, fieldNameArrays);
	}

	/**
	 * get unit table/query, and then used as table name in sql
	 * 把unit转换为Sql表名或查询,可以直接当作普通查询的表名使用
	 * @param dc 数据库访问上下文 database context
	 * @param unitId 单元id unit id
	 * @param fetchTable 查询表名
	 * @param alias 别名,null表示不要把as xxx加入查询语句中
	 * @param fieldNameArrays filed names in arrays
	 * @return entity loading sql
	 */
	public static ParamSql getEntityView(DaoContext dc, UUID unitId, String fetchTable, String alias, String[]... fieldNameArrays){
		UnitDao unitDao = UnitHome.getDao();
		UnitModel unit = unitDao.getItem(dc, unitId);
		// A set merges names repeated across arrays and skips null arrays, so its iteration order,
		// not the caller's, decides column and parameter order.
		Set<String> fieldNames = new HashSet<String>();
		for(String[] fieldNameArray : fieldNameArrays) {
			if(fieldNameArray != null) {
				for(String fieldName : fieldNameArray) {
					fieldNames.add(fieldName);
				}
			}
		}
		if(fieldNames.size()==0) {
			throw new SystemException("Qs.Entity.NoFieldsSelectedInQuery", new Object[]{unit.getName()});
		}
		StringBuilder localFields = new StringBuilder();
		StringBuilder outerFields = new StringBuilder();
		StringBuilder sqlFields = new StringBuilder();
		StringBuilder joins = new StringBuilder();
		Set<String> localFieldSet = new HashSet<String>();
		Set<String> extraJoinAliases = new HashSet<String>();
		List<Object> parameters = new ArrayList<Object>();
		Map<String, String> joinAliasMap = new HashMap<String, String>();
		Map<UUID, UnitModel> joinUnitMap = new HashMap<UUID, UnitModel>();
		Map<UUID, Integer> joinCountMap = new HashMap<UUID, Integer>();
		PlaceHolderContext phc = null;
		// The base unit starts at count 1, so a join back to the same unit is aliased with a _2
		// suffix instead of its bare fetch target.
		joinUnitMap.put(unitId, unit);
		joinCountMap.put(unitId, 1);
		Map<String, FieldModel> fieldMap = FieldHome.getDao().getFieldMap(dc, unitId);
		Set<String> localTextFieldNames = FieldHome.getDao().getLocalTextFieldNames(dc, unitId);
		String table = unit.getTable();
		for(String fieldName : fieldNames) {
			// Local text fields are read straight from the base table, with no field lookup or
			// join.
			if(localTextFieldNames.contains(fieldName)) {
				localFields.append(", ").append(table).append(".").append(fieldName);
				continue;
			}
			// The key goes through FieldModel.trimPostfix, so a derived name resolves to its base
			// field; an unknown name fails here.
			FieldModel field = fieldMap.get(FieldModel.trimPostfix(fieldName));
			if(field==null)
				throw new SystemException("Qs.Field.NotExist", new Object[]{unit.getName(), fieldName});
			String sourceType = field.getSourceType();
			boolean isEntityText = FieldModel.isTextField(fieldName);
			// An entity-text field reads the name field of the unit its own key points to, while a
			// join field reads its source field through the key field given by getJoinField.
			if(isEntityText || sourceType.equals("join")) {
				String joinField = isEntityText ? field.getName() : field.getJoinField();
				UUID joinUnitId = isEntityText ? field.getEntityUnitId() : fieldMap.get(joinField).getEntityUnitId();
				if(joinUnitId == null)
					if(sourceType.equals("join"))
						throw new PlainSystemException("invalid join field configuration: " + field.getName());
					else
						throw new PlainSystemException("invalid field configuration: " + field.getName());
				if(!joinUnitMap.containsKey(joinUnitId)) {
					joinUnitMap.put(joinUnitId, unitDao.getItem(dc, joinUnitId));
					joinCountMap.put(joinUnitId, 0);
				}
				// Joins are keyed by the foreign key field, so several columns read through one
				// key share a single left join.
				if(!joinAliasMap.containsKey(joinField)) {
					String joinTable = unitDao.getFetchTarget(dc, joinUnitId);
					String joinKeyField = joinUnitMap.get(joinUnitId).getKeyField();
					int count = joinCountMap.get(joinUnitId) + 1;
					// Example: two keys f1 and f2 pointing at a unit with fetch target T give
					// 'left join T on T.k = base.f1' and 'left join T T_2 on T_2.k = base.f2'.
					String joinAlias = (count == 1) ? joinTable : joinTable + "_" + count;
					joins.append(" left join ").append(joinTable).append(count==1?"":" " + joinAlias);
					joins.append(" on ").append(joinAlias).append(".").append(joinKeyField);
					joins.append(" = ").append(table).append(".").append(joinField);
					joinAliasMap.put(joinField, joinAlias);
					joinCountMap.put(joinUnitId, count);
					String nameField = joinUnitMap.get(joinUnitId).getNameField();
					// If the joined unit's name field is itself a text field, one more join
					// follows that unit's key to the unit holding the name, aliased with a
					// trailing underscore that the name lookup below reuses.
					if(FieldModel.isTextField(nameField)) {
						String fk = FieldModel.trimPostfix(nameField);
						FieldModel f = FieldHome.getDao().getItem(dc, joinUnitId, fk);
						UnitModel u = UnitHome.getDao().getItem(dc, f.getEntityUnitId());
						joinTable = unitDao.getFetchTarget(dc, f.getEntityUnitId());
						String nextAlias = joinAlias + "_";
						joins.append(" left join ").append(joinTable).append(" " + nextAlias);
						joins.append(" on ").append(nextAlias).append(".").append(u.getKeyField());
						joins.append(" = ").append(joinAlias).append(".").append(fk);
					}
				}
				String targetField = isEntityText ? joinUnitMap.get(joinUnitId).getNameField() : field.getSourceField();
				String joinAlias = joinAliasMap.get(joinField);
				// Reads the name from an extra join on the text field's key, not from the first
				// joined table.
				if(FieldModel.isTextField(targetField)) {
					String fk = FieldModel.trimPostfix(targetField);
					FieldModel f = FieldHome.getDao().getItem(dc, joinUnitId, fk);
					UnitModel u = UnitHome.getDao().getItem(dc, f.getEntityUnitId());
					String nextAlias = joinAlias + "_";
					// Only the joined unit's name field uses the underscore-only alias; any other
					// text field gets an alias suffixed with its key name, and the set adds that
					// join only once.
					if(!targetField.equals(joinUnitMap.get(joinUnitId).getNameField())) {
						nextAlias = nextAlias + fk;
						if(extraJoinAliases.add(nextAlias)) {
							joins.append(" left join ").append(unitDao.getFetchTarget(dc, f.getEntityUnitId())).append(" " + nextAlias);
							joins.append(" on ").append(nextAlias).append(".").append(u.getKeyField());
							joins.append(" = ").append(joinAlias).append(".").append(fk);
						}
					}
					outerFields.append(", ").append(nextAlias).append(".");
					outerFields.append(u.getNameField()).append(" as ").append(fieldName);
				} else {
					outerFields.append(", ").append(joinAlias).append(".").append(targetField).append(" as ").append(fieldName);
				}
			} else if(sourceType.equals("local")) {
				localFields.append(", ").append(table).append(".").append(fieldName);
				localFieldSet.add(fieldName);
			} else if(sourceType.equals("sql")) {
				// One placeholder context, built from the current thread's service context, is
				// shared by all sql fields of this call.
				if(phc==null){
					ServiceContext sc = ServiceContext.getThreadInstance();
					phc = new PlaceHolderContext(sc);
				}
				ParamSql paramSql = PlaceHolderUtil.replaceForSql(field.getSource(), phc);
				sqlFields.append(", ").append("(").append(paramSql.getSql()).append(") as ").append(fieldName);
				// Parameters are collected in the same loop that appends sql columns, so their
				// order matches those columns' placeholders; joins and the filter add none.
				parameters.addAll(paramSql.getParameters());
			}
		}
		localFields.delete(0, 2);
		StringBuilder sql = new StringBuilder(128);
		final String filterSql = unit.getUnitFilterSql();
		final boolean hasFilterSql = !StringUtil.isEmpty(filterSql);
		if(StringUtil.isEmpty(fetchTable))
			fetchTable = unitDao.getFetchTarget(dc, unitId);
		// Only local columns: with a filter the fetch target is wrapped in a filtered select,
		// otherwise it is used directly and the alias is omitted when it equals the fetch target.
		if(outerFields.length()==0 && sqlFields.length()==0) {
			if(hasFilterSql) {
				sql.append("(select ").append(localFields).append(" from ").append(fetchTable);
				// Naming the fetch target with the unit's table name keeps the table-qualified
				// column references built above valid.
				if(!fetchTable.equals(table))
					sql.append(" ").append(table);
				sql.append(" where ").append(filterSql).append(") ").append(alias);
			} else {
				sql.append(fetchTable);
				if(!fetchTable.equals(alias))
					sql.append(" ").append(alias);
			}
		} else if(sqlFields.length()==0) {
			// With no local columns the next builder comes first, so its leading comma is removed
			// instead.
			if(localFields.length()==0)
				outerFields.delete(0, 2);
			sql.append("(select ").append(localFields).append(outerFields).append(" from ");
			if(hasFilterSql) {
				sql.append("(select * from ").append(fetchTable);
				sql.append(" where ").append(filterSql).append(") ").append(table);
			} else {
				sql.append(fetchTable);
				if(!fetchTable.equals(table))
					sql.append(" ").append(table);
			}
			sql.append(joins).append(") ").append(alias);
		} else if(outerFields.length()==0) {
			if(localFields.length()==0)
				sqlFields.delete(0, 2);
			sql.append("(select ").append(localFields).append(sqlFields).append(" from ").append(fetchTable);
			if(!fetchTable.equals(table))
				sql.append(" ").append(table);
			if(hasFilterSql)
				sql.append(" where ").append(filterSql);
			sql.append(") ").append(alias);
		} else {
			// The inner select computes local and sql columns and carries each join key not
			// already selected as local. The outer select then applies the joins and adds joined
			// columns to table.*.
			StringBuilder joinFields = new StringBuilder();
			for(String joinField : joinAliasMap.keySet())
				if(!localFieldSet.contains(joinField))
					joinFields.append(", ").append(joinField);
			sql.append("(select ").append(table).append(".*").append(outerFields).append(" from ");
			StringBuilder innerFields = new StringBuilder().append(localFields).append(joinFields).append(sqlFields);
			if(localFields.length()==0)
				innerFields.delete(0, 2);
			sql.append("(select ").append(innerFields).
					append(" from ").append(fetchTable);
			if(!fetchTable.equals(table))
				sql.append(" ").append(table);
			if(hasFilterSql)
				sql.append( " where ").append(filterSql);
			sql.append(") ").append(table);
			sql.append(joins).append(") ").append(alias);
		}

		// A null alias was appended as ' null', which is cut off, and a parenthesized query also
		// loses its outer parentheses: '(select t.a from t where x) null' becomes 'select t.a from
		// t where x'.
		if(alias==null) {
			sql.delete(sql.length()-5, sql.length());
			if(sql.charAt(0)=='(')
				sql.deleteCharAt(sql.length()-1).deleteCharAt(0);
		}

		return new ParamSql(sql.toString(), parameters);
	}

}
