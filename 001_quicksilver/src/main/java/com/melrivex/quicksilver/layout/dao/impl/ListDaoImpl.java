/*
 * Resolves list layouts for units, works out which fields a list shows or sends to the client, and
 * maintains the list field rows in TsListField. Reads go through the unit DAO's fetch target for
 * table names and many are cached in the "qs_list" region, keyed by language, ids and platform.
 * Write methods other than deleteFieldNames clear that whole region after changing rows, so cached
 * lists, field sets and select or order arrays are rebuilt on the next read. Field queries keep
 * fields granted to the user's roles through TsRoleField, or fields not filtered by role. Platform
 * fallback walks QsPlatform candidate platforms, and "Computer" also matches rows whose FPlatform
 * is null.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsPlatform;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.dao.ListDao;
import com.melrivex.quicksilver.layout.model.ListFieldModel;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * List Dao Implementation.
 *
 */
public class ListDaoImpl extends EntityDaoImpl<ListModel> implements ListDao {

    public ListDaoImpl() {
        // Binds the base entity DAO to the list unit id and model class.
        super(ListHome.UNIT_ID, ListModel.class);
    }

    /**
     * Overridden only to place the inherited lookup under the "qs_list" cache, keyed by language
     * and list id, so the region clears done by the write methods also drop it.
     */
    @Override
    @CacheResult(region = "qs_list", key = "item/<0.getLanguage()>/<1>")
    public ListModel getItem(DaoContext dc, UUID listId) {
        return super.getItem(dc, listId);
    }

    /**
     * Shorthand that resolves the list as if the caller were on the "Computer" platform.
     */
    @Override
    public ListModel getItem(DaoContext dc, UUID unitId, UUID pageId) {
        return getItem(dc, unitId, pageId, "Computer");
    }

    /**
     * A list bound to the given page wins outright; otherwise each candidate platform is tried in
     * the order QsPlatform returns them and the first default list found is used. When neither
     * step finds a row, Qs.List.NotExist is thrown with the page id and the unit's name. Because
     * an exception is thrown instead of a value being returned, a failed lookup is repeated on
     * every call.
     */
    @Override
    @CacheResult(region = "qs_list", key = "item/<0.getLanguage()>/<1>$<2>$<3>")
    public ListModel getItem(DaoContext dc, UUID unitId, UUID pageId, String platform) {
        String table = UnitHome.getDao().getFetchTarget(dc, ListHome.UNIT_ID);
        // Try list for spec page
        Executor exec = getExecutor();
        String sql = "select * from " + table + " where FUnitId = ? and FPageId = ?";
        ListModel model = exec.getObject(ListModel.class, sql, unitId, pageId);
        if (model != null) {
            return model;
        }
        // Try default list
        for (String plat : QsPlatform.getCandidatePlatforms(platform)) {
            // For "Computer" the clause becomes "(FPlatform = ? or FPlatform is null )", so
            // default lists saved without a platform count as computer lists; other platforms
            // match only their exact value.
            sql = "select * from " + table
                    + " where FUnitId = ? and FDefault = 1 and (FPlatform = ?"
                    + ("Computer".equals(plat) ? " or FPlatform is null" : "") + " )";
            model = getExecutor().getObject(ListModel.class, sql, unitId, plat);
            if (model != null) {
                return model;
            }
        }
        // Fail
        String unitName = UnitHome.getDao().getItem(dc, unitId).getName();
        throw new SystemException("Qs.List.NotExist", pageId, unitName);
    }
    
    @Override
    public UUID getDefaultListId(DaoContext dc, UUID unitId) {
        // Shorthand for the default list on the "Computer" platform.
        return getDefaultListId(dc, unitId, "Computer");
    }

    /**
     * The cache key leaves out the language, as only an id is returned. The query reads TsList by
     * name rather than the fetch target, and the first candidate platform that yields an id
     * decides the result. If none does, Qs.List.DefaultListNotExist is thrown with the unit name.
     */
    @Override
    @CacheResult(region = "qs_list", key = "defaultListId/<1>$<2>")
    public UUID getDefaultListId(DaoContext dc, UUID unitId, String platform) {
        // Try candidate platforms to fetch list
        Executor exec = getExecutor();
        for (String plat : QsPlatform.getCandidatePlatforms(platform)) {
            String sql = " select FId from TsList where FUnitId = ?"
                    + " and FDefault = 1"
                    + " and (FPlatform = ?"
                    + ("Computer".equals(plat) ? " or FPlatform is null" : "") + " )";
            UUID listId = exec.getUuid(sql, unitId, plat);
            if (listId != null) {
                return listId;
            }
        }
        // Fail
        String unitName = UnitHome.getDao().getItem(dc, unitId).getName();
        throw new SystemException("Qs.List.DefaultListNotExist", unitName);
    }

    @Override
    @CacheResult(region = "qs_list", key = "items/<0.getLanguage()>/<1>")
    public List<ListModel> getItems(DaoContext dc, UUID unitId) {
        String table = UnitHome.getDao().getFetchTarget(dc, ListHome.UNIT_ID);
        String sql = "select * from " + table + " where FUnitId = ? order by FIndex";
        return getExecutor().getObjectList(ListModel.class, sql, unitId);
    }

    /**
     * Title fields are those placed on the list, visible, not of source type "constant" or
     * "table", and either not filtered by role or granted to one of the user's roles. The rows
     * come back ordered by their position in the list, and getFields throws if none qualify.
     */
    @Override
    @CacheResult(region = "qs_list", key = "titleFields/<0.getLanguage()>/<1>$<2>")
    public DataSet<FieldModel> getTitleFields(DaoContext dc, UUID listId, UUID userId) {
        // Get user roles
        UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
        // Query fields
        String where = "L.FId = ? and FSourceType not in (?, ?)"
                + " and F.FVisible = 1 and LF.FListId is not null"
                + " and (F.FFilterByRole = 0 or F.FId in ("
                + "\t\tselect FFieldId from TsRoleField"
                + "\t\twhere FRoleId in (" + StringUtil.join("?", roleIds.length) + ")"
                + " ))";
        // Argument order has to follow the placeholders: list id, the two excluded source types,
        // then one entry per role id for the generated "?, ?, ..." list.
        Object[] args = ArrayUtil.join(Object.class,
                listId, "constant", "table", roleIds);
        return getFields(dc, listId, where, args);
    }

    @Override
    public List<FieldModel> getTitleFields(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId) {
        String fieldTable = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = " select * from " + fieldTable
                + " where FUnitId = ?"
                + " and FSourceType not in (?, ?)"
                + " and FName in (" + StringUtil.join("?", fieldNames.length) + ")";
        List<Object> args = new ArrayList<>();
        // Role ids are appended after the field names because their clause is added to the end of
        // the SQL.
        ListUtil.addAll(args, unitId, "constant", "table", (Object[]) fieldNames);
        if (userId != null) {
            UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
            sql += " and (FFilterByRole = 0 or FId in ("
                    + " select FFieldId from TsRoleField"
                    + " where FRoleId in (" + StringUtil.join("?", roleIds.length) + ")"
                    + " ))";
            ListUtil.addAll(args, (Object[]) roleIds);
        }
        // Keep the order of the requested field names
        Map<String, FieldModel> map = new HashMap<>();
        for (FieldModel field : getExecutor().getObjectList(FieldModel.class, sql, ArrayUtil.toArray(Object.class, args))) {
            map.put(field.getName(), field);
        }
        List<FieldModel> fields = new ArrayList<>();
        for (String fieldName : fieldNames) {
            if (map.containsKey(fieldName)) {
                fields.add(map.get(fieldName));
            }
        }
        return fields;
    }

    /**
     * The list is loaded to find its unit, whose key and name fields are always included, even
     * when invisible, not on the list or not granted. Other fields must be visible and on the
     * list, or flagged FAlwaysBringDataToClient, and must also pass the role filter. The source
     * type exclusion applies to every field, key and name included.
     */
    @Override
    @CacheResult(region = "qs_list", key = "dataFields/<0.getLanguage()>/<1>$<2>")
    public DataSet<FieldModel> getDataFields(DaoContext dc, UUID listId, UUID userId) {
        // Get Key Field
        ListModel list = getItem(dc, listId);
        UnitModel unit = UnitHome.getDao().getItem(dc, list.getUnitId());
        // Get user roles
        UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
        // Query fields
        String where = " L.FId = ? and FSourceType not in (?, ?)"
                + " and (F.FName in (?, ?) or ("
                + " ((F.FVisible = 1 and LF.FListId is not null) or F.FAlwaysBringDataToClient = 1)"
                + " and (F.FFilterByRole = 0 or F.FId in ("
                + " select FFieldId from TsRoleField"
                + " where FRoleId in (" + StringUtil.join("?", roleIds.length) + ")"
                + " ))))";
        String keyField = unit.getKeyField();
        String nameField = unit.getNameField();
        // Placeholders are bound in this order: list id, two source types, key field, name field,
        // then the role ids.
        Object[] args = ArrayUtil.join(Object.class,
                listId, "constant", "table",
                keyField, nameField, roleIds);
        return getFields(dc, listId, where, args);
    }

    @Override
    public List<FieldModel> getDataFields(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId) {
        String fieldTable = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        // Get Key Field
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        String sql = " select * from " + fieldTable
                + " where FUnitId = ?"
                + " and (FName in (?, ?) or ( FName in (" + StringUtil.join("?", fieldNames.length) + ")";
        List<Object> args = new ArrayList<>();
        ListUtil.addAll(args, unitId, unit.getKeyField(), unit.getNameField(), (Object[]) fieldNames);
        if (userId != null) {
            UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
            sql += " and (FFilterByRole = 0 or FId in ("
                    + " select FFieldId from TsRoleField"
                    + " where FRoleId in (" + StringUtil.join("?", roleIds.length) + ")"
                    + " ))";
            ListUtil.addAll(args, (Object[]) roleIds);
        }
        // Closes the "( FName in" group and the outer "(FName in (?, ?) or" group. The optional
        // role clause therefore restricts only the requested names, never the key and name fields.
        sql += "))";
        return getExecutor().getObjectList(FieldModel.class, sql, ArrayUtil.toArray(Object.class, args));
    }

    /**
     * Joins fields to TsList through the unit and to TsListField through list id and field name,
     * exposing the list's row and alignment flags as XList columns. The joins are outer, so fields
     * absent from the list still appear with null LF columns; that is why callers test LF.FListId.
     * Callers supply the where clause and arguments.
     */
    private DataSet<FieldModel> getFields(DaoContext dc, UUID listId, String where, Object[] args) {
        String fieldTable = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
        String sql = " select F.*, LF.FIsNewRow as XListIsNewRow, LF.FAlignRight as XListAlignRight from " + fieldTable + " F"
                + " left outer join TsList L on L.FUnitId = F.FUnitId"
                + " left outer join TsListField LF on LF.FListId = L.FId and LF.FFieldName = F.FName"
                + " where " + where + " order by LF.FIndex";
        DataSet<FieldModel> fields = getExecutor().getDataSet(FieldModel.class, sql, args);
        // Throwing on an empty set means the cached callers never hand back, or cache, a list with
        // no fields.
        if (fields.size() == 0) {
            throw new SystemException("Qs.List.NotFieldToShow", listId);
        }
        return fields;
    }

    @Override
    public List<ListFieldModel> getListFields(DaoContext dc, UUID listId) {
        String sql = "select * from TsListField"
                + " where FListId = ? order by FIndex";
        List<ListFieldModel> fields = getExecutor().getObjectList(ListFieldModel.class, sql, listId);
        if (fields.isEmpty()) {
            ListModel list = getItem(dc, listId);
            UUID defaultListId = getDefaultListId(dc, list.getUnitId(), list.getPlatform());
            fields = getExecutor().getObjectList(ListFieldModel.class, sql, defaultListId);
        }
        return fields;
    }

    @Override
    @CacheResult(region = "qs_list", key = "sqlSelect/<1>$<2>")
    public String[] getSqlSelect(DaoContext dc, UUID listId, UUID userId) {
        return getSqlSelect(getDataFields(dc, listId, userId));
    }

    @Override
    public String[] getSqlSelect(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId) {
        return getSqlSelect(getDataFields(dc, unitId, fieldNames, userId));
    }

    /**
     * Each field adds its own name, then its text field if it is a single entity type, then its
     * local text field if it supports one. A single entity field that also has local text
     * contributes three names.
     */
    private String[] getSqlSelect(Iterable<FieldModel> fields) {
        List<String> list = new ArrayList<>();
        for (FieldModel field : fields) {
            list.add(field.getName());
            if (field.isSingleEntityType()) {
                list.add(field.getTextField());
            }
            if (field.supportLocalText()) {
                list.add(field.getLocalTextField());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Order columns come from the list's field settings, with direction included. When those give
     * no entries, the unit's own order is used instead.
     */
    @Override
    @CacheResult(region = "qs_list", key = "sqlOrder/<1>")
    public String[] getSqlOrder(DaoContext dc, UUID listId) {
        String[] order = FieldHome.getDao().getOrderFieldNamesWithDirection(dc, listId);
        if (ArrayUtil.isEmpty(order)) {
            ListModel list = ListHome.getDao().getItem(dc, listId);
            order = UnitHome.getDao().getSqlOrder(dc, list.getUnitId());
        }
        return order;
    }

    /**
     * Appends a field to the end of the list. An existing entry makes this a no-op, and the cache
     * is left alone in that case.
     */
    @Override
    public void addFieldName(DaoContext dc, UUID listId, String fieldName) {
        Executor exec = getExecutor();
        // Check exists
        String sql = "select 1 from TsListField where FListId = ? and FFieldName = ?";
        if (exec.exists(sql, listId, fieldName)) {
            return;
        }
        // Get max index
        sql = "select max(FIndex) from TsListField where FListId = ?";
        // The new row goes one past the current highest FIndex, so a list whose top index is 4
        // gets 5.
        int index = 1 + exec.getInt(sql, listId);
        // Insert
        sql = "insert into TsListField (FListId, FFieldName, FIndex) values (?, ?, ?)";
        exec.execute(sql, listId, fieldName, index);
        // Clear cache
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public void deleteFieldName(DaoContext dc, UUID listId, String fieldName) {
        String sql = "delete from TsListField where FListId = ? and FFieldName = ?";
        getExecutor().update(sql, listId, fieldName);
        // Clear cache
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public void setFieldNames(DaoContext dc, UUID listId, String[] fieldNames) {
        Executor exec = getExecutor();
        // Delete existing
        String sql = "delete from TsListField where FListId = ?";
        exec.update(sql, listId);
        // Insert
        sql = "insert into TsListField (FListId, FFieldName, FIndex) values (?, ?, ?)";
        Object[][] args = new Object[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; i++) {
            args[i] = new Object[] { listId, fieldNames[i], i + 1 };
        }
        exec.executeBatch(sql, args);
        // Clear cache
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public void setFields(DaoContext dc, UUID listId, ListFieldModel[] fields) {
        Executor exec = getExecutor();
        // Delete existing
        String sql = "delete from TsListField where FListId = ?";
        exec.update(sql, listId);
        // Insert
        sql = " insert into TsListField (FListId, FFieldName, FIsNewRow, FAlignRight, FIndex) values (?, ?, ?, ?, ?)";
        Object[][] args = new Object[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            ListFieldModel field = fields[i];
            args[i] = new Object[] { listId, field.getFieldName(),
                    field.isNewRow(), field.isAlignRight(), i + 1 };
        }
        exec.executeBatch(sql, args);
        // Clear cache
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public void deleteFieldNames(DaoContext dc, UUID listId) {
        String sql = "delete from TsListField where FListId = ?";
        getExecutor().update(sql, listId);
    }

    @Override
    public DataSet<?> getFieldsForSqlExport(DaoContext dc, UUID unitId) {
        String sql = " select f.* from TsListField f"
                + " inner join TsList l on l.FId = f.FListId"
                + " where l.FUnitId = ?"
                + " order by l.FDefault desc, l.FName, f.FIndex";
        return getExecutor().getDataSet(sql, unitId);
    }
    
    @Override
    public void unsetDefaultExcept(DaoContext dc, UUID unitId, String platform, UUID listId) {
        // Only lists of the same unit whose FPlatform equals the given platform are reset. For
        // "Computer", rows with a null FPlatform are reset too, as lookups count them as computer lists.
        String sql = "update TsList"
                + " set FDefault = 0"
                + " where FUnitId = ? and (FPlatform = ?"
                + ("Computer".equals(platform) ? " or FPlatform is null" : "") + " ) and FId <> ?";
        getExecutor().execute(sql, unitId, platform, listId);
        // Clear cache
        CacheHome.getCache("qs_list").clear();
    }

}
