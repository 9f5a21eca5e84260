/*
 * Stores and queries the field metadata of units: TsField rows, their TsFieldProperty name/value
 * pairs, TsOrderField sort settings, TsRoleField role links and TsCopyIgnoreField names. It also
 * alters a unit's physical table when a field needs a column. Most reads build SQL against the
 * table name returned by UnitHome's getFetchTarget for the field unit, and many results are cached
 * in the qs_field region under keys built from the context language and the arguments. Metadata
 * statements run on the default executor, while column DDL and column inspection run on the unit's
 * own data source. Setters delete the old set and then insert the new one, and delete clears rows
 * that refer to the field by name before removing the field row itself.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.RoleModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FieldDaoImpl extends EntityDaoImpl<FieldModel> implements FieldDao {

    /**
     * Hands the field unit id and model class to the base DAO, which serves getItem(dc, fieldId)
     * and the final step of delete.
     */
    public FieldDaoImpl() {
        super(FieldHome.UNIT_ID, FieldModel.class);
    }

    /**
     * Caches the base lookup under the context language plus the field id;
     * getVisibleEditFormListIds resolves the field name through this method.
     */
    @Override
    @CacheResult(region = "qs_field", key = "item/<0.getLanguage()>/<1>")
    public FieldModel getItem(DaoContext dc, UUID fieldId) {
        return super.getItem(dc, fieldId);
    }

    /**
     * Gets its result from optItem and turns a null into a SystemException with the unit name and
     * field name. The unit is looked up only on that failure path, so that the error message can
     * name it.
     */
    @Override
    public FieldModel getItem(DaoContext dc, UUID unitId, String fieldName) {
        FieldModel model = optItem(dc, unitId, fieldName);
        if (model == null) {
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            throw new SystemException("Qs.Entity.FieldNotExist", new Object[] { unit.getName(), fieldName });
        }
        return model;
    }

    /**
     * A null result means no row has this unit id and name; getItem relies on that. The cache key
     * joins the language, the unit id and the field name with a dollar sign.
     */
    @Override
    @CacheResult(region = "qs_field", key = "item/<0.getLanguage()>/<1>$<2>")
    public FieldModel optItem(DaoContext dc, UUID unitId, String fieldName) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FName = ?";
        return getExecutor().getObject(FieldModel.class, sql, new Object[] { unitId, fieldName });
    }

    /**
     * Finds the field of a unit whose FRelationId equals the given relation id, or null when none
     * matches.
     */
    @Override
    @CacheResult(region = "qs_field", key = "itemByRelation/<0.getLanguage()>/<1>$<2>")
    public FieldModel optItemByRelation(DaoContext dc, UUID unitId, UUID relationId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FRelationId = ?";
        return getExecutor().getObject(FieldModel.class, sql, new Object[] { unitId, relationId });
    }

    /**
     * Lists all fields of the unit sorted by title. getFieldMap and getDatabaseFieldNames build on
     * this list.
     */
    @Override
    @CacheResult(region = "qs_field", key = "items/<0.getLanguage()>/<1>")
    public List<FieldModel> getItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? order by FTitle";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId });
    }

    /**
     * Keeps only fields whose source type is 'local', sorted by name instead of by title.
     */
    @Override
    @CacheResult(region = "qs_field", key = "localItems/<0.getLanguage()>/<1>")
    public List<FieldModel> getLocalItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FSourceType = ? order by FName";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId, "local" });
    }

    /**
     * Keeps only fields flagged FQueryable = 1.
     */
    @Override
    @CacheResult(region = "qs_field", key = "queryableFields/<0.getLanguage()>/<1>")
    public List<FieldModel> getQueryableItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FQueryable = 1 order by FTitle";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId });
    }

    /**
     * Excludes the 'constant' and 'table' source types, the same two that getDatabaseFieldNames
     * skips when it lists column names.
     */
    @Override
    @CacheResult(region = "qs_field", key = "orderableItems/<0.getLanguage()>/<1>")
    public List<FieldModel> getOrderableItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = " select * from " + target + " where FUnitId = ? and FSourceType not in (?, ?) order by FTitle";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId, "constant", "table" });
    }

    /**
     * Returns every field of the unit whose FType is MultiEntityBox, in no set order.
     */
    @Override
    @CacheResult(region = "qs_field", key = "mcbItems/<0.getLanguage()>/<1>")
    public List<FieldModel> getMcbItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FType = ?";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId, "MultiEntityBox" });
    }

    /**
     * Reads TsField directly instead of the getFetchTarget table, and its cache key has no
     * language part.
     */
    @Override
    @CacheResult(region = "qs_field", key = "listTypeItems/<1>")
    public List<FieldModel> getListTypeItems(DaoContext dc, UUID unitId) {
        String sql = "select * from TsField where FUnitId = ? and FType = ?";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId, "List" });
    }

    /**
     * Returns the unit's local fields in the column order of the unit's physical table. Example:
     * table columns FId, FName, FExtra with local fields FName and FId gives [FId, FName]. FExtra
     * has no field and is dropped, and a local field that has no column is left out too.
     */
    @Override
    public List<FieldModel> getSqlExportOrder(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = " select * from " + target + " where FUnitId = ? and FSourceType = 'local'";
        Map<String, FieldModel> map = new HashMap<>();
        // Indexes the local fields by name so that each table column can be matched in one lookup.
        Iterator<FieldModel> it = getExecutor().getDataSet(FieldModel.class, sql, new Object[] { unitId }).iterator();
        while (it.hasNext()) {
            FieldModel field = it.next();
            map.put(field.getName(), field);
        }
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        // The always-false condition returns no rows but still yields the table's column metadata,
        // so the column order is read without loading any data.
        sql = "select * from " + unit.getTable() + " where 1 = 0";
        // Runs on the unit's own data source, because the table may live outside the metadata
        // database.
        DataSetMetaData dsmd = getExecutor(unit.getDataSource()).getDataSet(sql, new Object[] {}).getMetaData();
        List<FieldModel> items = new ArrayList<>(dsmd.getColumnCount());
        // Columns are read by index 0 up to count minus one, and each is kept only when a local
        // field has that exact name.
        for (int i = 0, n = dsmd.getColumnCount(); i < n; i++) {
            FieldModel field = map.get(dsmd.getColumnName(i));
            if (field != null) {
                items.add(field);
            }
        }
        return items;
    }

    /**
     * Lists fields of the unit whose entity unit is the user unit, sorted by title. The unit id is
     * bound first and the user unit id second, matching the two placeholders.
     */
    @Override
    public List<FieldModel> getUserItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FEntityUnitId = ?";
        // When the unit is the user unit itself, the field named FId is left out.
        if (unitId.equals(UserHome.UNIT_ID)) {
            sql += " and FName <> 'FId'";
        }
        sql += " order by FTitle";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId, UserHome.UNIT_ID });
    }

    /**
     * Maps field name to field, built from getItems. If two fields share a name the later one
     * replaces the earlier, and the title order is lost.
     */
    @Override
    @CacheResult(region = "qs_field", key = "fieldMap/<0.getLanguage()>/<1>")
    public Map<String, FieldModel> getFieldMap(DaoContext dc, UUID unitId) {
        Map<String, FieldModel> map = new HashMap<>();
        Iterator<FieldModel> it = getItems(dc, unitId).iterator();
        while (it.hasNext()) {
            FieldModel field = it.next();
            map.put(field.getName(), field);
        }
        return map;
    }

    /**
     * Reads only the names of 'local' fields straight from TsField, sorted by name; the cache key
     * has no language part.
     */
    @Override
    @CacheResult(region = "qs_field", key = "localFieldNames/<1>")
    public String[] getLocalFieldNames(DaoContext dc, UUID unitId) {
        String sql = " select FName from TsField where FUnitId = ? and FSourceType = ? order by FName";
        List<String> list = getExecutor().getStringList(sql, new Object[] { unitId, "local" });
        return ArrayUtil.toArray(String.class, list);
    }

    /**
     * Collects every column name the unit's rows carry. Constant and table source fields are
     * skipped. Every other field adds its own name, then its text field when isSingleEntityType is
     * true, then its local text field when supportLocalText is true. Example: a field FDept for
     * which both checks are true adds FDept, getTextField() and getLocalTextField(), in that
     * order.
     */
    @Override
    @CacheResult(region = "qs_field", key = "databaseFieldNames/<1>")
    public String[] getDatabaseFieldNames(DaoContext dc, UUID unitId) {
        // The capacity of 64 only sizes the list and does not cap it.
        List<String> list = new ArrayList<>(64);
        Iterator<FieldModel> it = getItems(dc, unitId).iterator();
        while (it.hasNext()) {
            FieldModel field = it.next();
            if (!field.isConstantSourceType() && !field.isTableSourceType()) {
                list.add(field.getName());
                if (field.isSingleEntityType()) {
                    list.add(field.getTextField());
                }
                if (field.supportLocalText()) {
                    list.add(field.getLocalTextField());
                }
            }
        }
        return ArrayUtil.toStringArray(list);
    }

    /**
     * The context id may be a unit id, a list id or a query schema id, as
     * getOrderFieldsForSqlExport and delete show. Rows come back in their stored FIndex order.
     */
    @Override
    public List<OrderFieldModel> getOrderFields(DaoContext dc, UUID contextId) {
        String sql = "select * from TsOrderField where FContextId = ? order by FIndex";
        return getExecutor().getObjectList(OrderFieldModel.class, sql, new Object[] { contextId });
    }

    /**
     * Keeps only fields flagged FVisible = 1.
     */
    @Override
    @CacheResult(region = "qs_field", key = "visibleItems/<0.getLanguage()>/<1>")
    public List<FieldModel> getVisibleItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = " select * from " + target + " where FUnitId = ? and FVisible = 1 order by FTitle";
        return getExecutor().getObjectList(FieldModel.class, sql, new Object[] { unitId });
    }

    /**
     * Builds order-by fragments in FIndex order. Direction 1 appends " desc", and any other value
     * leaves the bare name, which SQL sorts ascending. Example: FName with direction 0 and FTime
     * with direction 1 give ["FName", "FTime desc"].
     */
    @Override
    public String[] getOrderFieldNamesWithDirection(DaoContext dc, UUID contextId) {
        List<OrderFieldModel> ds = getOrderFields(dc, contextId);
        String[] array = new String[ds.size()];
        for (int i = 0; i < array.length; i++) {
            OrderFieldModel model = ds.get(i);
            array[i] = model.getFieldName();
            if (model.getDirection() == 1) {
                array[i] += " desc";
            }
        }
        return array;
    }

    /**
     * Replaces every order field of the context. The delete runs first, so a null or empty array
     * just clears the setting.
     */
    @Override
    public void setOrderFields(DaoContext dc, UUID contextId, OrderFieldModel[] orderFields) {
        Executor exec = getExecutor();
        String sql = "delete from TsOrderField where FContextId = ?";
        exec.execute(sql, new Object[] { contextId });
        if (!ArrayUtil.isEmpty(orderFields)) {
            sql = "insert into TsOrderField (FContextId, FFieldName, FDirection, FIndex) values (?, ?, ?, ?)";
            // FIndex is the 1-based array position, so getOrderFields returns the fields in the
            // order they were passed. Rows are inserted one statement at a time, not as a batch.
            for (int i = 0; i < orderFields.length; i++) {
                OrderFieldModel field = orderFields[i];
                exec.execute(sql, new Object[] { contextId, field.getFieldName(), field.getDirection(), i + 1 });
            }
        }
    }

    /**
     * Groups the properties of all of the unit's fields by field id in one query. Fields with no
     * properties have no key, so map.get returns null for them, and the order inside each list is
     * the order of the query, which is not specified.
     */
    @Override
    @CacheResult(region = "qs_field", key = "propertyMapForUnit/<0.getLanguage()>/<1>")
    public Map<UUID, List<PropertyModel>> getPropertyMapForUnit(DaoContext dc, UUID unitId) {
        String sql = " select * from TsFieldProperty where FFieldId in (select FId from TsField where FUnitId = ?)";
        Map<UUID, List<PropertyModel>> map = new HashMap<>();
        Iterator<PropertyModel> it = getExecutor().getObjectList(PropertyModel.class, sql, new Object[] { unitId })
                .iterator();
        while (it.hasNext()) {
            PropertyModel model = it.next();
            UUID fieldId = model.getFieldId();
            // Creates the list the first time a field id appears, so that later properties of the
            // same field go into one list.
            if (!map.containsKey(fieldId)) {
                map.put(fieldId, new ArrayList<PropertyModel>());
            }
            map.get(fieldId).add(model);
        }
        return map;
    }

    /**
     * Maps property name to value for one field. If a name repeats, the last row read wins.
     */
    @Override
    @CacheResult(region = "qs_field", key = "propertyMap/<0.getLanguage()>/<1>")
    public Map<String, String> getPropertyMap(DaoContext dc, UUID fieldId) {
        String sql = "select * from TsFieldProperty where FFieldId = ?";
        Map<String, String> map = new HashMap<>();
        Iterator<PropertyModel> it = getExecutor().getObjectList(PropertyModel.class, sql, new Object[] { fieldId })
                .iterator();
        while (it.hasNext()) {
            PropertyModel model = it.next();
            map.put(model.getName(), model.getValue());
        }
        return map;
    }

    /**
     * Checks the TsField metadata only; columnExists checks the physical table instead.
     */
    @Override
    public boolean fieldExists(DaoContext dc, UUID unitId, String fieldName) {
        String sql = "select 1 from TsField where FUnitId = ? and FName = ?";
        return getExecutor().exists(sql, new Object[] { unitId, fieldName });
    }

    /**
     * Opens a connection to the named data source only for this inspection, and the finally block
     * closes it even when the inspector throws.
     */
    @Override
    public boolean columnExists(DaoContext dc, String dataSourceId, String tableName, String fieldName) {
        Connection cn = ConnectionHome.getConnection(dataSourceId);
        try {
            return DatabaseInspector.getInstance(cn).columnExists(tableName, fieldName);
        } finally {
            Closer.close(cn);
        }
    }

    /**
     * Builds the DDL by string concatenation from the table, the name and the type, and passes no
     * parameters, since a DDL statement cannot bind these.
     */
    @Override
    public void createColumn(DaoContext dc, UnitModel unit, String fieldName, String type) {
        String sql = "alter table " + unit.getTable() + " add " + fieldName + " " + type;
        getExecutor(unit.getDataSource()).execute(sql, new Object[] {});
    }

    /**
     * Starts from the SQL type mapped by FieldType, adds the column, then adds a companion
     * local-text column and the multi-check relation table when the field needs them. Example: a
     * field of size 50 that supports local text gets a second column of type varchar(50).
     */
    @Override
    public void createColumn(DaoContext dc, UnitModel unit, FieldModel field) {
        String type = FieldType.toSqlTypeName(field);
        UUID entityUnitId = field.getEntityUnitId();
        // A field that refers to another unit stores that unit's key. An "Int" key type switches
        // the column to int, "BigInt" switches it to bigint, and any other key type keeps the
        // mapped type.
        if (field.isSingleEntityOrKeyType() && entityUnitId != null) {
            String keyType = UnitHome.getDao().getItem(dc, entityUnitId).getKeyType();
            if (keyType.equals("Int")) {
                type = "int";
            } else if (keyType.equals("BigInt")) {
                type = "bigint";
            }
        }
        String sql = "alter table " + unit.getTable() + " add " + field.getName() + " " + type;
        getExecutor(unit.getDataSource()).execute(sql, new Object[] {});
        if (field.supportLocalText()) {
            createColumn(dc, unit, field.getLocalTextField(), "varchar(" + field.getSize() + ")");
        }
        if (field.isMultiCheck()) {
            ensureMultiCheckBoxTable(dc, field);
        }
    }

    /**
     * Each definition must be the full name and type text; it is appended after "add" and run as
     * its own ALTER statement. An empty list runs nothing.
     */
    @Override
    public void createColumns(DaoContext dc, UnitModel unit, List<String> columnDefinitions) {
        String sql = "alter table " + unit.getTable() + " add ";
        Executor exec = getExecutor(unit.getDataSource());
        for (String columnDefinition : columnDefinitions) {
            exec.execute(sql + columnDefinition, new Object[] {});
        }
    }

    /**
     * Creates the field's relation table on the unit's data source if it does not exist. It has an
     * entity id and a value column, and two indexes named after the table without its first
     * character. Example: a table named TValues gets the indexes IValues1 and IValues2. If the
     * table already exists nothing is changed, and the finally block closes the connection either
     * way.
     */
    private void ensureMultiCheckBoxTable(DaoContext dc, FieldModel field) {
        String table = field.getRelationTable();
        UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
        Connection cn = ConnectionHome.getConnection(unit.getDataSource());
        try {
            if (!DatabaseInspector.getInstance(cn).tableExists(table)) {
                // The value column is always varchar(100), whatever the field's size.
                String sql = " create table " + table + " ( FEntityId uuid, FValue varchar(" + 100 + ") )";
                StaticExecutor.execute(cn, sql, new Object[] {});
                sql = "create index I" + table.substring(1) + "1 on " + table + " (FEntityId)";
                StaticExecutor.execute(cn, sql, new Object[] {});
                sql = "create index I" + table.substring(1) + "2 on " + table + " (FEntityId, FValue)";
                StaticExecutor.execute(cn, sql, new Object[] {});
            }
        } finally {
            Closer.close(cn);
        }
    }

    /**
     * Finds which edit, form and list layouts of the unit include the field by name. The result
     * maps each layout unit id (edit, form, list) to the set of layout ids. A null field id
     * returns null, not an empty map.
     */
    @Override
    public Map<UUID, Set<UUID>> getVisibleEditFormListIds(DaoContext dc, UUID unitId, UUID fieldId) {
        if (fieldId == null) {
            return null;
        }
        String fieldName = getItem(dc, fieldId).getName();
        // The two arrays are parallel: index i pairs a layout unit id with the query that finds
        // its layouts.
        UUID[] unitIds = { EditHome.UNIT_ID, FormHome.UNIT_ID, ListHome.UNIT_ID };
        // The form query counts a field only when the form has group mode 'None' or the field's
        // group belongs to that same form. In a grouped form, a field with no group or with
        // another form's group does not count.
        String[] sqls = {
                " select B.FId from TsEditField A inner join TsEdit B on B.FId = A.FEditId where B.FUnitId = ? and A.FFieldName = ?",
                " select B.FId from TsFormField A inner join TsForm B on B.FId = A.FFormId "
                        + "left outer join TsFieldGroup C on C.FId = A.FFieldGroupId and C.FFormId = B.FId "
                        + "where B.FUnitId = ? and A.FFieldName = ? and (B.FGroupMode = 'None' or C.FId is not null)",
                " select B.FId from TsListField A inner join TsList B on B.FId = A.FListId where B.FUnitId = ? and A.FFieldName = ?" };
        Map<UUID, Set<UUID>> map = new HashMap<>();
        Executor exec = getExecutor();
        for (int i = 0; i < unitIds.length; i++) {
            List<UUID> ids = exec.getUuidList(sqls[i], new Object[] { unitId, fieldName });
            // Each of the three keys is written, even when its query returns no rows.
            map.put(unitIds[i], SetUtil.toSet(ids));
        }
        return map;
    }

    /**
     * Returns the full property rows sorted by name, unlike the unordered map from getPropertyMap.
     */
    @Override
    public DataSet<PropertyModel> getProperties(DaoContext dc, UUID fieldId) {
        String sql = "select * from TsFieldProperty where FFieldId = ? order by FName";
        return getExecutor().getDataSet(PropertyModel.class, sql, new Object[] { fieldId });
    }

    /**
     * Reads one property value. The cache key has the field id and property name but no language.
     */
    @Override
    @CacheResult(region = "qs_field", key = "propertyValue/<1>/<2>")
    public String getPropertyValue(DaoContext dc, UUID fieldId, String propertyName) {
        String sql = "select FValue from TsFieldProperty where FFieldId = ? and FName = ?";
        return getExecutor().getString(sql, new Object[] { fieldId, propertyName });
    }

    /**
     * Replaces all properties of the field. Each new row gets a fresh random id, so property ids
     * change on every save. An empty array just clears the properties.
     */
    @Override
    public void setProperties(DaoContext dc, UUID fieldId, PropertyModel[] properties) {
        Executor exec = getExecutor();
        String sql = "delete from TsFieldProperty where FFieldId = ?";
        exec.execute(sql, new Object[] { fieldId });
        if (properties.length > 0) {
            sql = "insert into TsFieldProperty (FId, FFieldId, FName, FValue) values (?, ?, ?, ?)";
            Object[][] args = new Object[properties.length][];
            for (int i = 0; i < properties.length; i++) {
                PropertyModel p = properties[i];
                args[i] = new Object[] { UUID.randomUUID(), fieldId, p.getName(), p.getValue() };
            }
            exec.executeBatch(sql, args);
        }
    }

    /**
     * Deletes the given property rows using one placeholder per id. The empty check avoids an "in
     * ()" list, which is not valid SQL.
     */
    @Override
    public void deleteProperties(DaoContext dc, UUID[] propertyIds) {
        if (propertyIds.length > 0) {
            String sql = " delete from TsFieldProperty where FId in (" + StringUtil.join("?", propertyIds.length) + ")";
            // The cast passes the ids as the parameter array, so each id binds to its own
            // placeholder.
            getExecutor().execute(sql, (Object[]) propertyIds);
        }
    }

    /**
     * Changes the column's type to varchar of the given size with DDL run on the unit's data
     * source.
     */
    @Override
    public void setColumnSize(DaoContext dc, UnitModel unit, String fieldName, int size) {
        String sql = " alter table " + unit.getTable() + " alter " + fieldName + " set data type varchar(" + size
                + ")";
        getExecutor(unit.getDataSource()).execute(sql, new Object[] {});
    }

    /**
     * Reads all fields of the unit straight from TsField, sorted by name so the export output has
     * a fixed order.
     */
    @Override
    public DataSet<FieldModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
        String sql = "select * from TsField where FUnitId = ? order by FName";
        return getExecutor().getDataSet(FieldModel.class, sql, new Object[] { unitId });
    }

    /**
     * Properties of all the unit's fields, sorted by field name and then property name.
     */
    @Override
    public DataSet<PropertyModel> getPropertiesForSqlExport(DaoContext dc, UUID unitId) {
        String sql = " select p.* from TsFieldProperty p inner join TsField f on f.FId = p.FFieldId "
                + "where f.FUnitId = ? order by f.FName, p.FName";
        return getExecutor().getDataSet(PropertyModel.class, sql, new Object[] { unitId });
    }

    /**
     * Covers the same three kinds of context that delete clears: the unit itself, its lists and
     * its query schemas. The unit id is therefore bound three times.
     */
    @Override
    public DataSet<OrderFieldModel> getOrderFieldsForSqlExport(DaoContext dc, UUID unitId) {
        String sql = " select * from TsOrderField where FContextId = ? "
                + "or FContextId in (select FId from TsList where FUnitId = ?) "
                + "or FContextId in (select FId from TsQuerySchema where FUnitId = ?) "
                + "order by FContextId, FIndex";
        return getExecutor().getDataSet(OrderFieldModel.class, sql, new Object[] { unitId, unitId, unitId });
    }

    /**
     * Finds the unit by code and then the field by name through getItem, so a missing field raises
     * the FieldNotExist error.
     */
    @Override
    @CacheResult(region = "qs_field", key = "fieldName/<0.getLanguage()>/<1>$<2>")
    public String getFieldTitle(DaoContext dc, String unitCode, String fieldName) {
        UUID unitId = UnitHome.getDao().getItem(dc, unitCode).getId();
        return getItem(dc, unitId, fieldName).getTitle();
    }

    /**
     * Lists the local text column of every MultiEntityBox field, and of EntityBox fields only when
     * FSupportLocalText = 1. This holds because "and" binds tighter than "or" in the condition.
     */
    @Override
    @CacheResult(region = "qs_field", key = "localTextFieldNames/<1>")
    public Set<String> getLocalTextFieldNames(DaoContext dc, UUID unitId) {
        String sql = " select FLocalTextField from TsField where FUnitId = ? "
                + "and (FType = ? or FType = ? and FSupportLocalText = 1)";
        Object[] args = { unitId, "MultiEntityBox", "EntityBox" };
        return SetUtil.toSet(getExecutor().getStringList(sql, args));
    }

    /**
     * Maps field name to the set of role ids allowed for it. Only fields with FFilterByRole = 1
     * are included, and fields that have no role rows are absent from the map.
     */
    @Override
    @CacheResult(region = "qs_field", key = "fieldRoleMap/<1>")
    public Map<String, Set<UUID>> getRoleMap(DaoContext dc, UUID unitId) {
        String sql = " select F.FName as FFieldName, R.FId as FRoleId "
                + "from TsRoleField RF inner join TsField F on F.FId = RF.FFieldId and F.FFilterByRole = 1 "
                + "inner join TsRole R on R.FId = RF.FRoleId where F.FUnitId = ?";
        Map<String, Set<UUID>> map = new HashMap<>();
        List<Record> list = getExecutor().getRecordList(sql, new Object[] { unitId });
        for (Record r : list) {
            String fieldName = r.getString("FFieldName");
            if (!map.containsKey(fieldName)) {
                map.put(fieldName, new HashSet<UUID>());
            }
            map.get(fieldName).add(r.getUuid("FRoleId"));
        }
        return map;
    }

    @Override
    public List<RoleModel> getRoles(DaoContext dc, UUID fieldId) {
        String sql = " select TsRole.* from TsRole inner join TsRoleField on TsRole.FId = TsRoleField.FRoleId "
                + "where TsRoleField.FFieldId = ? order by FIndex";
        return getExecutor().getObjectList(RoleModel.class, sql, new Object[] { fieldId });
    }

    /**
     * Sets the filter flag, then removes every role link of the field, then inserts new links only
     * when filtering is on and ids are given. Turning the filter off therefore leaves no links.
     * FIndex is the 1-based position of each role id.
     */
    @Override
    public void setRoles(DaoContext dc, UUID fieldId, boolean filterByRole, UUID[] roleIds) {
        Executor exec = getExecutor();
        String sql = "update TsField set FFilterByRole = ? where FId = ?";
        exec.execute(sql, new Object[] { filterByRole, fieldId });
        sql = "delete from TsRoleField where FFieldId = ?";
        exec.execute(sql, new Object[] { fieldId });
        if (filterByRole && roleIds.length > 0) {
            sql = "insert into TsRoleField set FRoleId = ?, FFieldId = ?, FIndex = ?";
            Object[][] args = new Object[roleIds.length][];
            for (int i = 0; i < roleIds.length; i++) {
                args[i] = new Object[] { roleIds[i], fieldId, i + 1 };
            }
            exec.executeBatch(sql, args);
        }
    }

    /**
     * Keeps fields that are neither constant nor table sourced and whose type is one of the five
     * listed. The arguments follow the placeholders in order: unit id, two source types, then five
     * types.
     */
    @Override
    @CacheResult(region = "qs_field", key = "privilegableItems/<0.getLanguage()>/<1>")
    public List<FieldModel> getPrivilegableItems(DaoContext dc, UUID unitId) {
        String sql = " select * from TsField where FUnitId = ? and FSourceType not in (?, ?) "
                + "and FType in (?, ?, ?, ?, ?) order by FTitle";
        Object[] args = { unitId, "constant", "table", "EntityBox",
                "InputBox-Key", "MultiEntityBox",
                "ComboBox-Inputable", "ComboBox-SelectOnly" };
        return getExecutor().getObjectList(FieldModel.class, sql, args);
    }

    /**
     * Returns the names stored for the unit when there are any. Otherwise it returns a default
     * set: the unit's key field plus the status and the create and update time, user and
     * department columns. Storing no names therefore means the defaults apply.
     */
    @Override
    @CacheResult(region = "qs_field", key = "copyIgnoreFieldNames/<1>")
    public Set<String> getCopyIgnoreFieldNames(DaoContext dc, UUID unitId) {
        String sql = "select FFieldName from TsCopyIgnoreField where FUnitId = ?";
        List<String> list = getExecutor().getStringList(sql, new Object[] { unitId });
        if (!list.isEmpty()) {
            return SetUtil.toSet(list);
        }

        Set<String> set = new HashSet<>();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        set.add(unit.getKeyField());
        set.add("FStatus");
        set.add("FCreateTime");
        set.add("FCreateUserId");
        set.add("FCreateDepartmentId");
        set.add("FUpdateTime");
        set.add("FUpdateUserId");
        set.add("FUpdateDepartmentId");
        return set;
    }

    /**
     * Replaces the unit's stored names. After an empty array nothing is stored, so
     * getCopyIgnoreFieldNames falls back to its defaults.
     */
    @Override
    public void setCopyIgnoreFields(DaoContext dc, UUID unitId, String[] fieldNames) {
        Executor exec = getExecutor();
        String sql = "delete from TsCopyIgnoreField where FUnitId = ?";
        exec.execute(sql, new Object[] { unitId });

        sql = "insert into TsCopyIgnoreField set FUnitId = ?, FFieldName = ?";
        Object[][] args = new Object[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; i++) {
            args[i] = new Object[] { unitId, fieldNames[i] };
        }
        exec.executeBatch(sql, args);
    }

    /**
     * Produces a script line only for names stored explicitly, and null when none are stored.
     * Example: stored names FA and FB give java setCopyIgnoreFields('<unit id>', 'FA,FB');
     * followed by a newline.
     */
    @Override
    public String getCopyIgnoreFieldsSql(DaoContext dc, UUID unitId) {
        String sql = "select FFieldName from TsCopyIgnoreField where FUnitId = ?";
        List<String> list = getExecutor().getStringList(sql, new Object[] { unitId });
        if (list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("java setCopyIgnoreFields('");
        sb.append(unitId).append("', '");
        for (String fieldName : list) {
            sb.append(fieldName).append(",");
        }
        // Removes the trailing comma; the list is known to be non-empty here, so there is always a
        // comma to remove.
        sb.deleteCharAt(sb.length() - 1).append("');\n");
        return sb.toString();
    }

    /**
     * Loads the field first because most dependent tables refer to it by field name plus unit, not
     * by field id. Every dependent row is removed before the base delete removes the field row.
     */
    @Override
    public void delete(DaoContext dc, UUID entityId) {
        FieldModel field = FieldHome.getDao().getItem(dc, entityId);
        String fieldName = field.getName();
        UUID unitId = field.getUnitId();

        // Remove field from CopyIgnoreField, DuplicationField, DuplicationHintField, EditField, FormField,
        // KeywordField, ListField, OrderField, QueryFormField, RoleField, UnitAccessField, UserAccessField,
        // ViewItemField, ImportTemplate
        Executor exec = getExecutor();
        String sql = "delete from TsCopyIgnoreField where FFieldName = ? and FUnitId = ?";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsDuplicationField where FFieldName = ? and FDuplicationId in (select FId from TsDuplication where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsDuplicationHintField where FFieldName = ? and FDuplicationId in (select FId from TsDuplication where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsEditField where FFieldName = ? and FEditId in (select FId from TsEdit where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsFormField where FFieldName = ? and FFormId in (select FId from TsForm where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = "delete from TsKeywordField where FFieldName = ? and FUnitId = ?";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsListField where FFieldName = ? and FListId in (select FId from TsList where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        // Order fields are cleared for the unit itself and for each of its lists and query
        // schemas, the same scope that getOrderFieldsForSqlExport reads.
        sql = " delete from TsOrderField where FFieldName = ? and ( FContextId = ? or FContextId in (select FId from TsList where FUnitId = ?) or FContextId in (select FId from TsQuerySchema where FUnitId = ?) )";
        exec.execute(sql, new Object[] { fieldName, unitId, unitId, unitId });
        sql = "delete from TsQueryFormField where FFieldName = ? and FUnitId = ?";
        exec.execute(sql, new Object[] { fieldName, unitId });
        // Role links are the one dependent table keyed by the field id.
        sql = "delete from TsRoleField where FFieldId = ?";
        exec.execute(sql, new Object[] { entityId });
        sql = "delete from TsUnitAccessField where FFieldName = ? and FUnitId = ?";
        exec.execute(sql, new Object[] { fieldName, unitId });
        // Removes access fields of relations whose second unit is this unit.
        sql = " delete from TsUserAccessField where FFieldName = ? and FRelationId in (select FId from TsRelation where FUnitId2 = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        // Fields of the user unit may also have access rows with no relation, and those are
        // cleared here.
        if (unitId.equals(UserHome.UNIT_ID)) {
            sql = "delete from TsUserAccessField where FFieldName = ? and FRelationId is null";
            exec.execute(sql, new Object[] { fieldName });
        }
        sql = " delete from TsViewItemField where FFieldName = ? and FViewItemId in (select FId from TsViewItem where FUnitId = ?)";
        exec.execute(sql, new Object[] { fieldName, unitId });
        sql = " delete from TsImportTemplate where FUnitId = ? and FFieldName = ?";
        exec.execute(sql, new Object[] { unitId, fieldName });
        super.delete(dc, entityId);
    }
}
