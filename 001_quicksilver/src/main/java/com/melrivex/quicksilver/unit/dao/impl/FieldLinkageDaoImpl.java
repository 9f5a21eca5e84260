/*
 * Reads field linkage rows from TsFieldLinkage joined to TsField, per field or per unit, and runs
 * ad hoc single-row queries. The two per-field lists first resolve the field's unit through
 * FieldDao. They then keep only linkages whose link field name matches a field of that unit. Their
 * results are cached in the qs_field region under a key built from the context language and the
 * field id.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.dao.FieldLinkageDao;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;

import java.util.List;
import java.util.UUID;

public class FieldLinkageDaoImpl extends EntityDaoImpl<FieldLinkageModel> implements FieldLinkageDao {

    public FieldLinkageDaoImpl() {
        super(FieldLinkageHome.UNIT_ID, FieldLinkageModel.class);
    }

    @Override
    @CacheResult(region = "qs_field", key = "linkage/items/<0.getLanguage()>/<1>")
    public List<FieldLinkageModel> getItems(DaoContext dc, UUID fieldId) {
        FieldDao daoF = FieldHome.getDao();
        // The unit id comes from the field itself, so the join can match FLinkFieldName against
        // the names of fields in that same unit.
        UUID unitId = daoF.getItem(dc, fieldId).getUnitId();
        // Inner join: a linkage whose link field name matches no field in the unit is dropped.
        String sql = " select k.* from TsFieldLinkage k inner join TsField f on f.FUnitId = ? and f.FName = k.FLinkFieldName"
                + " where k.FFieldId = ? order by k.FIndex";
        return getExecutor().getObjectList(FieldLinkageModel.class, sql, unitId, fieldId);
    }

    @Override
    @CacheResult(region = "qs_field", key = "linkage/serverItems/<0.getLanguage()>/<1>")
    public List<FieldLinkageModel> getServerItems(DaoContext dc, UUID fieldId) {
        FieldDao daoF = FieldHome.getDao();
        UUID unitId = daoF.getItem(dc, fieldId).getUnitId();
        String sql = " select k.* from TsFieldLinkage k inner join TsField f on f.FUnitId = ? and f.FName = k.FLinkFieldName" +
                " where k.FFieldId = ? and k.FValueExpressionType in (?, ?) order by k.FIndex";
        // Only the EntityField and Sql expression types are kept. The array fills the placeholders
        // in order: unit id, field id, then the two types.
        Object[] args = {unitId, fieldId, "EntityField", "Sql"};
        return getExecutor().getObjectList(FieldLinkageModel.class, sql, args);
    }

    @Override
    public List<FieldLinkageModel> getUnitItems(DaoContext dc, UUID unitId) {
        // Here the join is on the owning field id, so link field names are not checked and nothing
        // is cached. Rows of different fields are interleaved, ordered by FIndex alone.
        String sql = " select k.* from TsFieldLinkage k inner join TsField f on f.FId = k.FFieldId"
                + " where f.FUnitId = ? order by k.FIndex";
        return getExecutor().getObjectList(FieldLinkageModel.class, sql, unitId);
    }

    @Override
    public DataSet<FieldLinkageModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        String sql = " select l.* from TsFieldLinkage l inner join TsField f on f.FId = l.FFieldId"
                + " where f.FUnitId = ? order by f.FName, l.FLinkFieldName";
        return getExecutor().getDataSet(FieldLinkageModel.class, sql, unitId);
    }

    @Override
    public Object[] query(DaoContext dc, String sql, Object... args) {
        DataSet<?> ds = getExecutor().getDataSet(sql, args);
        // No rows gives null, not an empty array.
        if (ds.isEmpty()) {
            return null;
        }
        // Only the first row is read and any later rows are ignored. For example, a result with
        // columns A and B and rows (1, 2) and (3, 4) returns [1, 2].
        Record r = ds.get(0);
        DataSetMetaData dsmd = ds.getMetaData();
        Object[] result = new Object[dsmd.getColumnCount()];
        for (int i = 0; i < result.length; i++) {
            // Each value is fetched by the column name at zero-based index i, so the array follows
            // the select's column order.
            result[i] = r.get(dsmd.getColumnName(i));
        }
        return result;
    }

}
