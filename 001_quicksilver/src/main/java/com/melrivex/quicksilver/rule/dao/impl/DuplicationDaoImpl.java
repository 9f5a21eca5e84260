/*
 * Reads and writes duplication-check configurations in TsDuplication and their ordered field lists
 * in TsDuplicationField (checked fields) and TsDuplicationHintField (hint fields). Run-time
 * lookups are cached in the duplication region, keyed by the id argument; queries that return
 * models also key on the context language. The SQL export queries are not cached. Field models are
 * found by joining each saved field name to TsField within the same unit. Autocomplete first
 * confirms that the field belongs to a duplication configuration of the unit, then queries that
 * unit's own table on its own data source.
 */
package com.melrivex.quicksilver.rule.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.rule.dao.DuplicationDao;
import com.melrivex.quicksilver.rule.model.DuplicationModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 查重管理数据库访问类
 */
public class DuplicationDaoImpl extends EntityDaoImpl<DuplicationModel> implements DuplicationDao {

    /***********************************************************************************************
     * Constructors                                                                                *
     ***********************************************************************************************/

    /**
     * 构造函数.
     */
    public DuplicationDaoImpl() {
        // Binds the base entity DAO to the duplication unit id and model class.
        super(DuplicationHome.UNIT_ID, DuplicationModel.class);
    }

    /***********************************************************************************************
     * DuplicationDao Implements                                                                   *
     ***********************************************************************************************/

    /** {@inheritDoc} */
    @Override
    public DataSet<DuplicationModel> getItemsForSqlExport(final DaoContext dc, final UUID unitId) {
        // Returns the same rows as getItems, but as an uncached data set in FIndex order.
        String sql = "select * from TsDuplication where FUnitId = ? order by FIndex";
        return getExecutor().getDataSet(DuplicationModel.class, sql, new Object[] {unitId});
    }

    /** {@inheritDoc} */
    @Override
    public DataSet<?> getSqlExportDuplicationFields(final DaoContext dc, final UUID unitId) {
        // Rows are ordered by configuration id and then by field index, so the rows of one
        // configuration come together in their saved order.
        String sql = " select f.* from TsDuplicationField f "
                + "inner join TsDuplication d on d.FId = f.FDuplicationId"
                + " where d.FUnitId = ? order by d.FId, f.FIndex";
        return getExecutor().getDataSet(sql, new Object[] {unitId});
    }

    /** {@inheritDoc} */
    @Override
    public DataSet<?> getSqlExportHintFields(final DaoContext dc, final UUID unitId) {
        // Same grouping and order as the checked-field export, applied to hint fields.
        String sql = " select f.* from TsDuplicationHintField f "
                + "inner join TsDuplication d on d.FId = f.FDuplicationId"
                + " where d.FUnitId = ? order by d.FId, f.FIndex";
        return getExecutor().getDataSet(sql, new Object[] {unitId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "items/<0.getLanguage()>/<1>")
    public List<DuplicationModel> getItems(final DaoContext dc, final UUID unitId) {
        // The result is cached per context language and unit id.
        String sql = "select * from TsDuplication where FUnitId = ? order by FIndex";
        return getExecutor().getObjectList(DuplicationModel.class, sql, new Object[] {unitId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "fieldNames/<1>")
    public List<String> getDuplicationFieldNames(final DaoContext dc, final UUID duplicationId) {
        // The cache key has no language part, so one cached list of names serves every language.
        String sql = "select FFieldName from TsDuplicationField where FDuplicationId = ? order by FIndex";
        return getExecutor().getStringList(sql, new Object[] {duplicationId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "fields/<0.getLanguage()>/<1>")
    public List<FieldModel> getDuplicationFields(final DaoContext dc, final UUID duplicationId) {
        // The inner join keeps only names that match a TsField row of the same unit, so a saved
        // name without a matching field is left out; results follow the saved FIndex.
        String sql = " select f.* from TsDuplication d "
                + "inner join TsDuplicationField df on df.FDuplicationId = d.FId"
                + " inner join TsField f on f.FUnitId=d.FUnitId and f.FName = df.FFieldName"
                + " where d.FId = ? order by df.FIndex";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] {duplicationId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "hintFieldNames/<1>")
    public List<String> getHintFieldNames(final DaoContext dc, final UUID duplicationId) {
        // As with the checked field names, the key has no language part.
        String sql = "select FFieldName from TsDuplicationHintField where FDuplicationId = ? order by FIndex";
        return getExecutor().getStringList(sql, new Object[] {duplicationId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "hintFields/<0.getLanguage()>/<1>")
    public List<FieldModel> getHintFields(final DaoContext dc, final UUID duplicationId) {
        // Same join rule as getDuplicationFields, applied to the hint list; unmatched names drop
        // out.
        String sql = " select f.* from TsDuplication d "
                + "inner join TsDuplicationHintField df on df.FDuplicationId = d.FId"
                + " inner join TsField f on f.FUnitId=d.FUnitId and f.FName = df.FFieldName"
                + " where d.FId = ? order by df.FIndex";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] {duplicationId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "inputCheckFieldIds/<1>")
    public Set<UUID> getInputCheckFieldIds(final DaoContext dc, final UUID unitId) {
        // Only configurations with FCheckOnInput = 1 count. A field listed in several of them
        // appears once after the set conversion.
        String sql = " select f.FId from TsDuplication d "
                + "inner join TsDuplicationField df on df.FDuplicationId = d.FId"
                + " inner join TsField f on f.FUnitId=d.FUnitId and f.FName = df.FFieldName"
                + " where d.FUnitId = ? and d.FCheckOnInput = 1";
        return SetUtil.toSet(getExecutor().getUuidList(sql, new Object[] {unitId}));
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = DuplicationHome.CACHE_REGION,
                 key = "isBeforeSaveCheckRequired/<1>")
    public boolean isBeforeSaveCheckRequired(final DaoContext dc, final UUID unitId) {
        // True as soon as any one configuration of the unit has both FCheckOnSave = 1 and
        // FAllowDuplication = 1. The boolean is cached per unit.
        String sql = " select 1 from TsDuplication where FUnitId = ? and FCheckOnSave = 1 and FAllowDuplication = 1";
        return getExecutor().exists(sql, new Object[] {unitId});
    }

    /** {@inheritDoc} */
    @Override
    public void saveFieldNames(final DaoContext dc, final UUID duplicationId, final String[] dupFieldNames,
            final String[] hintFieldNames) {
        // Each list is replaced as a whole: old rows are deleted and the new names inserted with
        // FIndex equal to array position plus one, so ["a","b"] stores a=1 and b=2. Both arrays
        // must be non-null, since their lengths are read.
        Executor exec = getExecutor();
        String sql = "delete from TsDuplicationField where FDuplicationId = ?";
        exec.execute(sql, new Object[] {duplicationId});
        sql = "insert into TsDuplicationField set FDuplicationId=?, FFieldName=?, FIndex=?";
        Object[][] args = new Object[dupFieldNames.length][];
        for (int i = 0; i < dupFieldNames.length; i++) {
            args[i] = new Object[] {duplicationId, dupFieldNames[i], i + 1};
        }
        exec.executeBatch(sql, args);
        // The hint list goes through the same delete-then-insert steps, independently of the
        // checked list.
        sql = "delete from TsDuplicationHintField where FDuplicationId = ?";
        exec.execute(sql, new Object[] {duplicationId});
        sql = "insert into TsDuplicationHintField set FDuplicationId=?, FFieldName=?, FIndex=?";
        args = new Object[hintFieldNames.length][];
        for (int i = 0; i < hintFieldNames.length; i++) {
            args[i] = new Object[] {duplicationId, hintFieldNames[i], i + 1};
        }
        exec.executeBatch(sql, args);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getAutoCompleteValues(final DaoContext dc, final UUID unitId, final UUID entityId,
            final String fieldName, final String text) {
        // Suggestions are offered only for a field that some duplication configuration of this
        // unit checks; otherwise an empty list returns without touching the unit's table.
        String checkSql = " select 1 from TsDuplication d "
                + "inner join TsDuplicationField df on df.FDuplicationId = d.FId"
                + " where d.FUnitId = ? and df.FFieldName = ?";
        if (!getExecutor().exists(checkSql, new Object[] {unitId, fieldName})) {
            return new ArrayList<>();
        }
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        // 字段名来自请求参数，作为标识符引用以防止SQL注入
        String column = "`" + fieldName.replace("`", "``") + "`";
        List<ParamSql> list = new ArrayList<>();
        // locate returning 1 means the trimmed text starts the column value: input " ab " becomes
        // "ab", which matches "abc" but not "cab".
        list.add(new ParamSql("locate(?, " + column + ") = 1", new Object[] {text.trim()}));
        // When the request names an existing record, that record's own row is excluded through the
        // unit's key field.
        if (entityId != null) {
            list.add(new ParamSql(unit.getKeyField() + " <> ?", new Object[] {entityId}));
        }
        // The conditions are merged into one where clause, whose parameters are passed separately
        // from the SQL text.
        ParamSql where = SqlUtil.join(list);
        // distinct together with limit 10 returns at most ten different values.
        String sql = " select distinct " + column + " from " + unit.getTable() + " where " + where.getSql()
                + " limit 10";
        // The query runs on the executor for the unit's own data source, not on this DAO's default
        // executor.
        return getExecutor(unit.getDataSource()).getStringList(sql, where.getParameterArray());
    }
}
