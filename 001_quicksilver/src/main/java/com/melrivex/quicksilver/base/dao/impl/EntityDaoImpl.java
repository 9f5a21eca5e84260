/*
 * Reads and writes the entities of one business unit, with every method first loading that unit's
 * metadata (table, key field, data source, filter SQL) through UnitHome and building SQL from it.
 * Reads that name columns go through a view built by UnitUtil.getEntityView, and that view's
 * parameters go in front of the caller's arguments. Loaded rows pass through the getRowCallback
 * hook, which subclasses may override. Inserts and updates write the main row through a builder,
 * then multilingual values, multi-entity-box relations and multi-check-box rows, in that order.
 * Every write drops the thread-level cache entry that optItem(dc, entityId) fills, keyed as
 * "<unitId>:<entityId>".
 */
package com.melrivex.quicksilver.base.dao.impl;

import com.melrivex.common.advanced.cache.ThreadCache;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.RowCallback;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.tool.IdentifierExtractor;
import com.melrivex.quicksilver.base.builder.EntityDeleteBuilder;
import com.melrivex.quicksilver.base.builder.EntityInsertBuilder;
import com.melrivex.quicksilver.base.builder.EntityUpdateBuilder;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.FieldUtil;
import com.melrivex.quicksilver.unit.util.UnitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 实体数据访问对象默认实现
 *
 * @param <T> 实体模型类
 */
public class EntityDaoImpl<T extends EntityModel> extends BaseDaoImpl implements EntityDao<T> {

	/**
	 * 实体所属业务单元标识
	 */
	private UUID unitId = null;

	/**
	 * 实体模型类
	 */
	private Class<T> modelClass = null;

	/**
	 * 构造函数
	 *
	 * @param unitId     实体所属业务单元标识
	 * @param modelClass 实体模型类
	 */
	public EntityDaoImpl(UUID unitId, Class<T> modelClass) {
		// Neither argument is checked here, but every method looks up the unit by unitId, and
		// modelClass is the type each row is mapped into.
		this.unitId = unitId;
		this.modelClass = modelClass;
	}

	/**
	 * 获取实体所属业务单元标识
	 *
	 * @return 实体所属业务单元标识
	 */
	@Override
	public UUID getUnitId() {
		return unitId;
	}

	/**
	 * 获取实体模型类
	 *
	 * @return 实体模型类
	 */
	@Override
	public Class<T> getModelClass() {
		return modelClass;
	}

	/**
	 * 判断实体指定的实体是否存在
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 * @return 指定的实体是否存在
	 */
	@Override
	public boolean exists(DaoContext dc, UUID entityId) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// The filter SQL is wrapped in parentheses because AND binds tighter than OR, so a filter
		// like "a or b" would otherwise read as "key = ? and a or b" and match rows outside the
		// key.
		String sql = "select 1 from " + unit.getTable() + " where " + unit.getKeyField() + " = ?";
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		return getExecutor().exists(sql, entityId);
	}

	/**
	 * 获取实体指定的实体
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 * @return 指定的实体
	 */
	@Override
	public T getItem(DaoContext dc, UUID entityId) {
		// Delegates to the cached optItem, so a repeated read in the same thread can skip the
		// query; the unit is only loaded to name it in the error.
		T entity = optItem(dc, entityId);
		if (entity == null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			throw new SystemException("Qs.Entity.NotExistById", unit.getName(), entityId);
		}
		return entity;
	}

	/**
	 * Results are cached at thread level. The key pattern pairs the unit id with the entityId
	 * argument in the same "<unitId>:<entityId>" form that the write methods pass to
	 * ThreadCache.remove, so a write in this thread is seen by a later read. All columns are read
	 * from the unit's fetch target rather than its plain table.
	 */
	@Override
	@CacheResult(isThreadLevel = true, key = "<this.getUnitId()>:<1>")
	public T optItem(DaoContext dc, UUID entityId) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String target = UnitHome.getDao().getFetchTarget(dc, unitId);
		String sql = "select * from " + target + " where " + unit.getKeyField() + " = ?";
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		// processItem returns null for null, so a missing row comes back as null.
		return processItem(getExecutor(unit.getDataSource()).getObject(modelClass, sql, entityId));
	}

	/**
	 * This path is not cached. The generic NotExist error from the where-based getItem is rethrown
	 * as NotExistById so it carries the id; any other SystemException passes through unchanged.
	 */
	@Override
	public T getItem(DaoContext dc, UUID entityId, String[] select) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		try {
			return getItem(dc, select, unit.getKeyField() + " = ?", entityId);
		} catch (SystemException e) {
			if (e.getCode().equals("Qs.Entity.NotExist")) {
				e = new SystemException("Qs.Entity.NotExistById", unit.getName(), entityId);
			}
			throw e;
		}
	}

	@Override
	public T optItem(DaoContext dc, UUID entityId, String[] select) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		return optItem(dc, select, unit.getKeyField() + " = ?", entityId);
	}

	/**
	 * No id is known here, so the error names only the unit.
	 */
	@Override
	public T getItem(DaoContext dc, String[] select, String where, Object... args) {
		T entity = optItem(dc, select, where, args);
		if (entity == null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			throw new SystemException("Qs.Entity.NotExist", unit.getName());
		}
		return entity;
	}

	@Override
	public T optItem(DaoContext dc, String[] select, String where, Object... args) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// The resolved list replaces the caller's select, so the same columns feed both the view
		// and the select clause.
		select = FieldUtil.getSelect(dc, unitId, select);
		String[] whereFields = null;
		if (!StringUtil.isEmpty(where)) {
			// Identifiers in the condition are collected so the view also supplies columns that
			// the where clause uses but the select list does not.
			whereFields = IdentifierExtractor.extractWhereIdentifiers(where, unit.getTable());
		}
		ParamSql view = UnitUtil.getEntityView(dc, unitId, unit.getTable(), select, whereFields);
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(StringUtil.join(select)).append(" from ").append(view.getSql());
		if (!StringUtil.isEmpty(where)) {
			sql.append(" where ").append(where);
		}
		// The view's SQL comes before the where clause in the statement, so its parameters must
		// come first. For example, view parameters [p] and args [a] become [p, a].
		if (view.hasParameter()) {
			List<Object> list = ListUtil.toList(args);
			list.addAll(0, view.getParameters());
			args = ArrayUtil.toArray(Object.class, list);
		}
		T entity = getExecutor(unit.getDataSource()).getObject(modelClass, sql.toString(), args);
		return entity == null ? null : processItem(entity);
	}

	@Override
	public List<T> getItems(DaoContext dc, UUID[] entityIds) {
		// optItems returns one slot per requested id in input order, so index i matches
		// entityIds[i], and the first missing id raises NotExistById.
		List<T> list = optItems(dc, entityIds);
		int n = list.size();
		for (int i = 0; i < n; i++) {
			if (list.get(i) == null) {
				UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
				throw new SystemException("Qs.Entity.NotExistById", unit.getName(), entityIds[i]);
			}
		}
		return list;
	}

	@Override
	public List<T> optItems(DaoContext dc, UUID[] entityIds) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String target = UnitHome.getDao().getFetchTarget(dc, unitId);
		String keyField = unit.getKeyField();
		// One placeholder is added per id, and the ids themselves are bound as the arguments.
		String sql = " select * from " + target + " where " + keyField + " in (" + StringUtil.join("?", entityIds.length) + ")";
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		DataSet<T> ds = getExecutor(unit.getDataSource()).getDataSet(modelClass, sql, (Object[]) entityIds);
		// Rows come back in database order, so they are indexed by key value and then walked in
		// the order of entityIds. For example, ids [A, B, A] with only A found give [A, null, A],
		// and processItem runs once for each position.
		Map<UUID, T> map = new HashMap<UUID, T>();
		for (T item : ds) {
			map.put(item.getUuid(keyField), item);
		}
		List<T> list = new ArrayList<T>();
		for (UUID entityId : entityIds) {
			T item = map.get(entityId);
			list.add(item == null ? null : processItem(item));
		}
		return list;
	}

	/**
	 * 处理实体
	 *
	 * @param item 实体
	 * @return 已处理的实体
	 */
	protected T processItem(T item) {
		// Returns the item unchanged when no callback is supplied; otherwise the callback's return
		// value replaces the item.
		if (item == null) {
			return null;
		}
		RowCallback<T> callback = getRowCallback();
		return callback == null ? item : callback.process(item);
	}

	/**
	 * 获取实体所属业务单元对应的数据库视图
	 *
	 * @param dc               系统调用环境
	 * @param alias            数据表别名
	 * @param requireFieldsGrp 需要字段
	 * @return 实体所属业务单元对应的数据库视图对象
	 */
	protected ParamSql getEntityView(DaoContext dc, String alias, String[]... requireFieldsGrp) {
		// Each vararg is a group of field names the view must supply, such as select, where and
		// order columns.
		return UnitUtil.getEntityView(dc, unitId, alias, requireFieldsGrp);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataSet<T> getItems(DaoContext dc, String[] select, String where, String[] order, Object... args) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		select = FieldUtil.getSelect(dc, unitId, select);
		String[] whereFields = null;
		if (!StringUtil.isEmpty(where)) {
			whereFields = IdentifierExtractor.extractWhereIdentifiers(where, unit.getTable());
		}
		// When no order is given, the unit's configured SQL order is used, and failing that the
		// key field, so the query always has an order by clause.
		if (ArrayUtil.isEmpty(order)) {
			order = UnitHome.getDao().getSqlOrder(dc, unitId);
			if (ArrayUtil.isEmpty(order)) {
				order = new String[]{unit.getKeyField()};
			}
		}
		// Order entries may carry a direction; only the text up to the first space is the column.
		// For example, " FName desc " is trimmed to "FName desc" and gives "FName", which the view
		// must then supply.
		String[] orderFields = new String[order.length];
		for (int i = 0; i < order.length; i++) {
			String temp = order[i].trim();
			int index = temp.indexOf(" ");
			orderFields[i] = index == -1 ? temp : temp.substring(0, index);
		}
		ParamSql view = getEntityView(dc, unit.getTable(), select, whereFields, orderFields);
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append(StringUtil.join(select)).append(" from ").append(view.getSql());
		if (!StringUtil.isEmpty(where)) {
			sql.append(" where ").append(where);
		}
		sql.append(" order by ").append(StringUtil.join(order));
		if (view.hasParameter()) {
			List<Object> list = ListUtil.toList(args);
			list.addAll(0, view.getParameters());
			args = ArrayUtil.toArray(Object.class, list);
		}
		Executor exec = getExecutor(unit.getDataSource());
		// Unlike the single-item reads, the row callback is handed to the executor along with the
		// query instead of being applied through processItem.
		return exec.getDataSet(modelClass, getRowCallback(), sql.toString(), args);
	}

	/**
	 * 插入一个新实体
	 *
	 * @param dc     系统调用环境
	 * @param entity 指定的实体
	 * @return 新实体标识
	 */
	@Override
	public UUID insert(DaoContext dc, T entity) {
		// The builder splits the entity into plain columns and separate multilingual,
		// multi-entity-box and multi-check-box values. Those side values are saved after the
		// insert because they need the new id, which the executor returns. isNew is true, so no
		// old relation rows are deleted.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		EntityInsertBuilder builder = new EntityInsertBuilder(dc, unitId);
		builder.setFields(entity);
		UUID entityId = (UUID) getExecutor(unit.getDataSource()).insert(builder);
		if (builder.hasI18nValues()) {
			setI18nValues(dc, entityId, builder.getI18nValues());
		}
		if (builder.hasMultiEntityBoxValues()) {
			setMultiEntityBoxValues(dc, entityId, builder.getMultiEntityBoxValues(), true);
		}
		if (builder.hasMultiCheckBoxValues()) {
			setMultiCheckBoxValues(dc, entityId, builder.getMultiCheckBoxValues(), true);
		}
		// Drops any cached read for this id so a later optItem in this thread queries again.
		ThreadCache.remove(unitId + ":" + entityId);
		return entityId;
	}

	/**
	 * 更新指定的实体
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 * @param entity   指定的实体
	 */
	@Override
	public void update(DaoContext dc, UUID entityId, T entity) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		EntityUpdateBuilder builder = new EntityUpdateBuilder(dc, unitId, entityId);
		builder.setFields(entity);
		// When no plain column is set, the update statement is skipped, but the side values below
		// are still saved.
		if (builder.hasField()) {
			getExecutor(unit.getDataSource()).execute(builder);
		}
		if (builder.hasI18nValues()) {
			setI18nValues(dc, entityId, builder.getI18nValues());
		}
		if (builder.hasMultiEntityBoxValues()) {
			// isNew is false, so the owner's existing relation rows are deleted first and then
			// replaced.
			setMultiEntityBoxValues(dc, entityId, builder.getMultiEntityBoxValues(), false);
		}
		if (builder.hasMultiCheckBoxValues()) {
			setMultiCheckBoxValues(dc, entityId, builder.getMultiCheckBoxValues(), false);
		}
		ThreadCache.remove(unitId + ":" + entityId);
	}

	/**
	 * 删除符合条件的实体
	 *
	 * @param dc    系统调用环境
	 * @param where 实体选取条件
	 * @param args  参数
	 */
	@Override
	public void delete(DaoContext dc, String where, Object... args) {
		// The caller's condition and the unit filter are merged by SqlUtil.join into one condition
		// and one argument array. That result is used for both the id lookup and the delete, so
		// both statements select the same rows.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		List<ParamSql> list = new ArrayList<ParamSql>();
		list.add(new ParamSql(where, args));
		if (!StringUtil.isEmpty(unit.getUnitFilterSql())) {
			list.add(new ParamSql(unit.getUnitFilterSql()));
		}
		ParamSql ps = SqlUtil.join(list);
		where = ps.getSql();
		args = ps.getParameterArray();
		List<UUID> entityIds = null;
		// Ids are read before the delete because the rows are gone afterwards.
		String sql = "select " + unit.getKeyField() + " from " + unit.getTable() + " where " + where;
		entityIds = getExecutor(unit.getDataSource()).getUuidList(sql, args);
		sql = "delete from " + unit.getTable() + " where " + ps.getSql();
		getExecutor(unit.getDataSource()).execute(sql, args);
		if (entityIds != null && !entityIds.isEmpty()) {
			sql = "insert into TsDeletedEntity set FUnitId=?, FEntityId=?, FTime=?";
			Object[][] params = new Object[entityIds.size()][];
			Date now = new Date();
			// Every deleted id loses its cache entry. The log rows share one timestamp and are
			// written in one batch, and only when the unit records delete info.
			for (int i = 0; i < params.length; i++) {
				params[i] = new Object[]{unit.getId(), entityIds.get(i), now};
				ThreadCache.remove(unitId + ":" + entityIds.get(i));
			}
			if (unit.recordDeleteInfo()) {
				getExecutor().executeBatch(sql, params);
			}
		}
	}

	/**
	 * 删除指定的实体
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 */
	@Override
	public void delete(DaoContext dc, UUID entityId) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		EntityDeleteBuilder builder = new EntityDeleteBuilder(dc, unitId, entityId);
		// The builder carries the delete condition. A count of zero means nothing was removed, so
		// no log row is written, but the cache entry is still dropped.
		int deleteCount = getExecutor(unit.getDataSource()).execute(builder);
		if (deleteCount > 0 && unit.recordDeleteInfo()) {
			String sql = "insert into TsDeletedEntity set FUnitId=?, FEntityId=?, FTime=?";
			getExecutor().execute(sql, unit.getId(), entityId, new Date());
		}
		ThreadCache.remove(unitId + ":" + entityId);
	}

	/**
	 * 保存指定实体的顺序值
	 *
	 * @param dc        系统调用环境
	 * @param entityIds 指定的实体标识
	 * @param indices   实体顺序值
	 */
	@Override
	public void saveIndex(DaoContext dc, UUID[] entityIds, int[] indices) {
		// When indices is null, positions are numbered 1..n in array order; for example, ids [X,
		// Y, Z] get 1, 2, 3. Otherwise indices[i] is paired with entityIds[i], so indices must be
		// at least as long as entityIds.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String sql = " update " + unit.getTable() + " set " + unit.getIndexField() + " = ?"
				+ " where " + unit.getKeyField() + " = ?";
		Object[][] args = new Object[entityIds.length][];
		for (int i = 0; i < entityIds.length; i++) {
			args[i] = new Object[]{indices == null ? i + 1 : indices[i], entityIds[i]};
			ThreadCache.remove(unitId + ":" + entityIds[i]);
		}
		getExecutor(unit.getDataSource()).executeBatch(sql, args);
	}

	/**
	 * 获取实体名字段值
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 * @return 实体名字段值
	 */
	@Override
	public String getName(DaoContext dc, UUID entityId) {
		// Only the name column is loaded, through the select-based getItem, so a missing entity
		// raises NotExistById.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		EntityModel entity = getItem(dc, entityId, new String[]{unit.getNameField()});
		return entity.getString(unit.getNameField());
	}

	/**
	 * 获取实体名字段值
	 *
	 * @param dc       系统调用环境
	 * @param entityId 实体标识
	 * @return 实体名字段值
	 */
	@Override
	public String optName(DaoContext dc, UUID entityId) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// Returns null rather than throwing when the entity is missing.
		EntityModel entity = optItem(dc, entityId, new String[]{unit.getNameField()});
		return entity == null ? null : entity.getString(unit.getNameField());
	}

	/**
	 * 获取指定实体指定字段的值
	 *
	 * @param dc        系统调用环境
	 * @param entityId  实体标识
	 * @param fieldName 字段名
	 * @return 指定实体指定字段的值
	 */
	@Override
	public Object getFieldValue(DaoContext dc, UUID entityId, String fieldName) {
		// The field's metadata is loaded first so the raw column value can be converted to the
		// field's cast type.
		FieldModel field = FieldHome.getDao().getItem(dc, unitId, fieldName);
		T item = getItem(dc, entityId, new String[]{fieldName});
		return Cast.to(FieldType.toCastType(field), item.get(fieldName));
	}

	/**
	 * 获取指定实体指定字段的值
	 *
	 * @param dc        系统调用环境
	 * @param entityId  实体标识
	 * @param fieldName 字段名
	 * @return 指定实体指定字段的值
	 */
	@Override
	public Object optFieldValue(DaoContext dc, UUID entityId, String fieldName) {
		FieldDao fieldDao = FieldHome.getDao();
		// Text fields, whether recognised by name or listed as local text fields, are returned as
		// strings without casting. Other fields go through Cast.to, which receives null when the
		// entity is missing.
		if (FieldModel.isTextField(fieldName) || fieldDao.getLocalTextFieldNames(dc, unitId).contains(fieldName)) {
			T item = optItem(dc, entityId, new String[]{fieldName});
			return item == null ? null : item.getString(fieldName);
		} else {
			FieldModel field = fieldDao.getItem(dc, unitId, fieldName);
			T item = optItem(dc, entityId, new String[]{fieldName});
			Object value = item == null ? null : item.get(fieldName);
			return Cast.to(FieldType.toCastType(field), value);
		}
	}

	/**
	 * 设置指定实体指定字段的值
	 *
	 * @param dc         系统调用环境
	 * @param entityId   实体标识
	 * @param fieldName  字段名
	 * @param fieldValue 指定值
	 */
	@Override
	public void setFieldValue(DaoContext dc, UUID entityId, String fieldName, Object fieldValue) {
		// Writes one column directly, without a builder, so multilingual and relation handling
		// does not apply. The affected-row count is not checked, so an id that matches no row
		// passes silently.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String sql = " update " + unit.getTable() + " set " + fieldName + " = ?"
				+ " where " + unit.getKeyField() + " = ?";
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		getExecutor(unit.getDataSource()).execute(sql, fieldValue, entityId);
		ThreadCache.remove(unitId + ":" + entityId);
	}

	/**
	 * 保存多语言字段值
	 *
	 * @param dc         系统调用环境
	 * @param entityId   实体标识
	 * @param i18nValues 多语言字段按0:<字段标识>,1:<字段值>的形式保存
	 */
	private void setI18nValues(DaoContext dc, UUID entityId, Map<UUID, String> i18nValues) {
		// Nothing is stored when the map is empty or the context language equals the default
		// language code.
		if (i18nValues.isEmpty() || dc.getLanguage().equals(LanguageHome.getDao().getDefaultCode())) {
			return;
		}
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String language = dc.getLanguage();
		// In the shared table each field is one row, keyed by language, table name, field name and
		// entity id. An update that touches zero rows is followed by an insert.
		if (unit.useSystemI18nTable()) {
			Executor exec = getExecutor();
			for (Map.Entry<UUID, String> entry : i18nValues.entrySet()) {
				UUID fieldId = entry.getKey();
				String value = entry.getValue();
				FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
				String fieldName = field.getName();
				String sql = " update TsI18nText set FText = ? where FLanguage = ? and FTableName = ? and FFieldName = ? and FEntityId = ?";
				if (exec.execute(sql, value, language, unit.getTable(), fieldName, entityId) == 0) {
					sql = "insert into TsI18nText set FLanguage=?, FTableName=?, FFieldName=?, FEntityId=?, FText=?";
					exec.execute(sql, language, unit.getTable(), fieldName, entityId, value);
				}
			}
		} else {
			Executor exec = getExecutor(unit.getDataSource());
			String i18nTable = unit.getI18nTable();
			// The unit's own table holds one column per field. For fields FName and FDesc, sb
			// becomes " FName = ?, FDesc = ?" and args become [name, desc, language, entityId].
			// That one order fits both the update and the insert, because both list the field
			// columns and then FLanguage and FEntityId.
			StringBuilder sb = new StringBuilder();
			List<Object> values = new ArrayList<>();
			for (Map.Entry<UUID, String> entry : i18nValues.entrySet()) {
				UUID fieldId = entry.getKey();
				FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
				sb.append(" ").append(field.getName()).append(" = ?,");
				values.add(entry.getValue());
			}
			// Removes the trailing comma. At least one column was appended because the map was
			// checked non-empty above.
			sb.deleteCharAt(sb.length() - 1);
			Object[] args = ArrayUtil.join(values, language, entityId);
			String sql = "update " + i18nTable + " set" + sb + " where FLanguage = ? and FEntityId = ?";
			if (exec.execute(sql, args) == 0) {
				sql = "insert into  " + i18nTable + " set" + sb + ", FLanguage = ?, FEntityId = ?";
				exec.execute(sql, args);
			}
		}
	}

	/**
	 * 保存多实体选择框值
	 *
	 * @param dc        系统调用环境
	 * @param ownerId   所有者标识
	 * @param mebValues 多实体选择框按0:<字段标识>,1:<多实体选择框值>的形式保存
	 * @param isNew     所有者是否为新增
	 */
	private void setMultiEntityBoxValues(DaoContext dc, UUID ownerId, Map<UUID, UUID[]> mebValues, boolean isNew) {
		// The executor comes from the first field's unit and is reused for all later fields. In
		// each relation table, field1 holds the owner and field2 the chosen entity. On update, an
		// empty or null array leaves the owner with no rows.
		if (mebValues.isEmpty()) {
			return;
		}
		Executor exec = null;
		for (Map.Entry<UUID, UUID[]> entry : mebValues.entrySet()) {
			UUID fieldId = entry.getKey();
			UUID[] entityIds = entry.getValue();
			FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
			if (exec == null) {
				UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
				exec = getExecutor(unit.getDataSource());
			}
			RelationModel relation = RelationHome.getDao().getItem(dc, field.getRelationId());
			if (!isNew) {
				String sql = "delete from " + relation.getTable() + " where " + relation.getField1() + "=?";
				exec.execute(sql, ownerId);
			}
			if (!ArrayUtil.isEmpty(entityIds)) {
				String sql = " insert into " + relation.getTable() + " set " + relation.getField1() + "=?, " + relation.getField2() + "=?";
				Object[][] args = new Object[entityIds.length][];
				for (int i = 0; i < entityIds.length; i++) {
					args[i] = new Object[]{ownerId, entityIds[i]};
				}
				exec.executeBatch(sql, args);
			}
		}
	}

	/**
	 * 保存多选框值
	 *
	 * @param dc      系统调用环境
	 * @param ownerId 所有者标识
	 * @param map     多选框按0:<字段标识>,1:<多选框值>的形式保存
	 * @param isNew   所有者是否为新增
	 */
	private void setMultiCheckBoxValues(DaoContext dc, UUID ownerId, Map<UUID, String[]> map, boolean isNew) {
		// Fields with no relation table are skipped. Each chosen value becomes an (FEntityId,
		// FValue) row, and on update the owner's old rows are deleted first.
		if (map.isEmpty()) {
			return;
		}
		Executor exec = null;
		for (Map.Entry<UUID, String[]> entry : map.entrySet()) {
			UUID fieldId = entry.getKey();
			String[] values = entry.getValue();
			FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
			String relationTable = field.getRelationTable();
			if (!StringUtil.isEmpty(relationTable)) {
				if (exec == null) {
					UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
					exec = getExecutor(unit.getDataSource());
				}
				if (!isNew) {
					String sql = "delete from " + relationTable + " where FEntityId=?";
					exec.execute(sql, ownerId);
				}
				if (!ArrayUtil.isEmpty(values)) {
					String sql = "insert into " + relationTable + " set FEntityId=?, FValue=?";
					Object[][] args = new Object[values.length][];
					for (int i = 0; i < values.length; i++) {
						args[i] = new Object[]{ownerId, values[i]};
					}
					exec.executeBatch(sql, args);
				}
			}
		}
	}

	/**
	 * 获取结果集行回调对象
	 *
	 * @return 结果集行回调对象
	 */
	protected RowCallback<T> getRowCallback() {
		// The base returns null, so processItem and the DataSet query leave rows unchanged; a
		// subclass overrides this to post-process every loaded entity.
		return null;
	}

}
