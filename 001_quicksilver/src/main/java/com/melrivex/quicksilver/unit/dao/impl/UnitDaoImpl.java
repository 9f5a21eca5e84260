/*
 * Reads and maintains unit definitions stored in TsUnit. It also creates or extends each unit's
 * own data table and carries renames and deletions over to the metadata tables that refer to a
 * unit. Lookups go through getItem, which asks getFetchTarget whether to read the base TsUnit
 * table or a per-language view. That choice and most lookups are cached in the "qs_unit" region,
 * with keys built from the language and the id or code. Schema inspection opens a connection for
 * the named data source and closes it in a finally block. Deleting a unit uses getRelatedTables,
 * deleteRelatedData and dropRelatedTables; getRelatedTables loads the unit through getItem, so it
 * must run while the unit can still be loaded.
 */
package com.melrivex.quicksilver.unit.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.dao.LanguageDao;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to UnitHome.UNIT_ID, the unit that describes units, so getExecutor() reaches the metadata
 * tables, while getExecutor(dataSource) is used for a unit's physical tables.
 */
public class UnitDaoImpl extends EntityDaoImpl<UnitModel> implements UnitDao {

    /**
     * Only the delete-path methods log here: they catch each failure, log it and move on, so one
     * bad table or column does not stop the rest.
     */
    private static final Logger logger = LoggerFactory.getLogger(UnitDaoImpl.class);

    public UnitDaoImpl() {
        super(UnitHome.UNIT_ID, UnitModel.class);
    }

    @Override
    @CacheResult(region = "qs_unit", key = "rawItem/<0>")
    public UnitModel getRawItem(UUID unitId) {
        // Reads TsUnit directly rather than through getFetchTarget, because getFetchTarget and
        // getI18nView call this method; routing it through getItem would recurse forever. The
        // cache key has no language part since the raw row is the same for every language.
        String sql = "select * from TsUnit where FId = ?";
        UnitModel model = getExecutor().getObject(UnitModel.class, sql, unitId);
        // A missing id raises SystemException instead of returning null, so callers may
        // dereference the result.
        if (model == null) {
            throw new SystemException("Qs.Entity.NotExistById", "Unit", unitId);
        }
        return model;
    }

    @Override
    @CacheResult(region = "qs_unit", key = "item/<0.getLanguage()>/<1>")
    public UnitModel getItem(DaoContext dc, UUID unitId) {
        // Units are themselves entities of UNIT_ID, so in a non-default language the row may come
        // from that language's view, and the cache key includes the language.
        String fetchTarget = this.getFetchTarget(dc, UnitHome.UNIT_ID);
        String sql = "select * from " + fetchTarget + " where FId = ?";
        UnitModel model = getExecutor().getObject(UnitModel.class, sql, unitId);
        if (model == null) {
            throw new SystemException("Qs.Entity.NotExistById", "Unit", unitId);
        }
        return model;
    }

    @Override
    @CacheResult(region = "qs_unit", key = "item/<0.getLanguage()>/<1>")
    public UnitModel getItem(DaoContext dc, String unitCode) {
        String fetchTarget = this.getFetchTarget(dc, UnitHome.UNIT_ID);
        String sql = "select * from " + fetchTarget + " where FCode = ?";
        // The cache key uses the code string in the second position, in the same
        // "item/<language>/..." pattern as the id lookup.
        UnitModel model = getExecutor().getObject(UnitModel.class, sql, unitCode);
        if (model == null) {
            // The error names the unit-of-units as loaded for dc's language; if that lookup fails
            // too, its exception propagates instead of this one.
            String unitName = this.getItem(dc, UnitHome.UNIT_ID).getName();
            throw new SystemException("Qs.Entity.NotExistByCode", unitName, unitCode);
        }
        return model;
    }

    @Override
    @CacheResult(region = "qs_unit", key = "sqlOrder/<1>")
    public String[] getSqlOrder(DaoContext dc, UUID unitId) {
        // Falls back to the unit's key field when the field DAO returns null or an empty array.
        // For example, a unit with key field FId yields {"FId"}, so callers always get at least
        // one sort term. The cache key uses only the unit id.
        String[] order = FieldHome.getDao().getOrderFieldNamesWithDirection(dc, unitId);
        if (ArrayUtil.isEmpty(order)) {
            UnitModel unit = this.getItem(dc, unitId);
            order = new String[]{unit.getKeyField()};  // order by primary key
        }
        return order;
    }

    @Override
    public boolean isDuplicateCode(DaoContext dc, String unitCode, UUID excludedUnitId) {
        // With no excluded id every TsUnit row counts; otherwise the row with that id is skipped,
        // so re-saving a unit with its own code is not a duplicate.
        if (excludedUnitId == null) {
            String sql = "select 1 from TsUnit where FCode = ?";
            return getExecutor().exists(sql, unitCode);
        }
        else {
            String sql = "select 1 from TsUnit where FCode = ? and FId <> ?";
            return getExecutor().exists(sql, unitCode, excludedUnitId);
        }
    }

    @Override
    @CacheResult(region = "qs_unit", key = "allSqlUnitCodes")
    public Set<String> getAllSqlUnitCodes(DaoContext dc) {
        // Only units whose FEditId equals UnitHome.EDITID_ENTITY are included; the HashSet
        // collapses repeated codes, and the result is cached under one global key.
        String sql = "select FCode from TsUnit where FEditId = ?";
        return new HashSet<>(getExecutor().getStringList(sql, UnitHome.EDITID_ENTITY));
    }

    @Override
    public boolean isDuplicateName(DaoContext dc, String unitName, UUID excludedUnitId) {
        // Same pattern as isDuplicateCode, applied to FName.
        if (excludedUnitId == null) {
            String sql = "select 1 from TsUnit where FName = ?";
            return getExecutor().exists(sql, unitName);
        }
        else {
            String sql = "select 1 from TsUnit where FName = ? and FId <> ?";
            return getExecutor().exists(sql, unitName, excludedUnitId);
        }
    }

    @Override
    public boolean objectExists(DaoContext dc, String dataSourceCode, String objectName) {
        // A new connection is opened per call and closed in finally even when the inspector
        // throws.
        Connection cn = ConnectionHome.getConnection(dataSourceCode);
        try {
            return DatabaseInspector.getInstance(cn).objectExists(objectName);
        }
        finally {
            Closer.close(cn);
        }
    }

    @Override
    public boolean tableExists(DaoContext dc, String dataSourceCode, String tableName) {
        Connection cn = ConnectionHome.getConnection(dataSourceCode);
        try {
            return DatabaseInspector.getInstance(cn).tableExists(tableName);
        }
        finally {
            Closer.close(cn);
        }
    }

    @Override
    public Set<String> getTableColumns(DaoContext dc, String dataSourceCode, String tableName) {
        Connection cn = ConnectionHome.getConnection(dataSourceCode);
        try {
            Set<String> set = new HashSet<>();
            // Names are stored exactly as the inspector reports them, with no case folding, so the
            // contains checks in createTable match only that spelling.
            DatabaseColumn[] columns = DatabaseInspector.getInstance(cn).getColumns(tableName);
            for (DatabaseColumn column : columns) {
                set.add(column.getName());
            }
            return set;
        }
        finally {
            Closer.close(cn);
        }
    }

    @Override
    public void createTable(DaoContext dc, UnitModel unit) {
        String dataSource = unit.getDataSource();
        String table = unit.getTable();
        Executor exec = this.getExecutor(dataSource);
        // update the existing table
        if (this.objectExists(dc, dataSource, table)) {
            Set<String> columns = UnitHome.getDao().getTableColumns(dc, dataSource, table);
            // Prefix reused for each missing column. For example, table TOrder with missing Int
            // key FId runs "alter table TOrder add column FId int".
            String sql = "alter table " + table + " add column ";
            if (!columns.contains(unit.getKeyField())) {
                // Key type mapping: "Int" gives int, "BigInt" gives bigint, and anything else,
                // null included, gives uuid.
                if ("Int".equals(unit.getKeyType())) {
                    exec.execute(sql + unit.getKeyField() + " int");
                }
                else if ("BigInt".equals(unit.getKeyType())) {
                    exec.execute(sql + unit.getKeyField() + " bigint");
                }
                else {
                    exec.execute(sql + unit.getKeyField() + " uuid");
                }
            }
            // A name field ending in "$" never gets a column here, in either branch.
            if (!unit.getNameField().endsWith("$") && !columns.contains(unit.getNameField())) {
                exec.execute(sql + unit.getNameField() + " varchar(50)");
            }
            if (unit.isTreeStructure() && !columns.contains(unit.getParentField())) {
                exec.execute(sql + unit.getParentField() + " uuid");
            }
            if (unit.isTreeStructure() && !columns.contains(unit.getTreeLevelField())) {
                exec.execute(sql + unit.getTreeLevelField() + " int");
            }
            if (unit.isTreeStructure() && !columns.contains(unit.getTreeSerialField())) {
                exec.execute(sql + unit.getTreeSerialField() + " varchar(100)");
            }
            if (unit.supportSort() && !columns.contains(unit.getIndexField())) {
                exec.execute(sql + unit.getIndexField() + " int");
            }
            if (unit.isSlaveUnit() && !columns.contains(unit.getMasterField())) {
                exec.execute(sql + unit.getMasterField() + " uuid");
            }
        }
        // create a new table
        else {
            // Builds one statement. For example, a uuid key FId, name FName and sort field FIndex
            // give "create table TOrder(FId uuid primary key, FName varchar(50), FIndex int)".
            String sql = "create table " + table + "(";
            if ("Int".equals(unit.getKeyType())) {
                sql += unit.getKeyField() + " int primary key";
            }
            else if ("BigInt".equals(unit.getKeyType())) {
                sql += unit.getKeyField() + " bigint primary key";
            }
            else {
                sql += unit.getKeyField() + " uuid primary key";
            }
            if (!unit.getNameField().endsWith("$")) {
                sql += ", " + unit.getNameField() + " varchar(50)";
            }
            if (unit.isTreeStructure()) {
                sql += ", " + unit.getParentField() + " uuid";
                sql += ", " + unit.getTreeLevelField() + " int";
                sql += ", " + unit.getTreeSerialField() + " varchar(100)";
            }
            if (unit.supportSort()) {
                sql += ", " + unit.getIndexField() + " int";
            }
            if (unit.isSlaveUnit()) {
                sql += ", " + unit.getMasterField() + " uuid";
            }
            if (unit.supportWorkflow()) {
                sql += ", " + unit.getStatusField() + " varchar(20)";
            }
            if (unit.supportUser()) {
                sql += ", " + unit.getUserField() + " uuid";
            }
            if (unit.supportDepartment()) {
                sql += ", " + unit.getDepartmentField() + " uuid";
            }
            if (unit.supportEditType()) {
                sql += ", " + unit.getEditField() + " uuid";
            }
            if (unit.recordCreateInfo()) {
                sql += ", " + unit.getCreateUserField() + " uuid";
                sql += ", " + unit.getCreateDepartmentField() + " uuid";
                sql += ", " + unit.getCreateTimeField() + " timestamp";
            }
            if (unit.recordUpdateInfo()) {
                sql += ", " + unit.getUpdateUserField() + " uuid";
                sql += ", " + unit.getUpdateDepartmentField() + " uuid";
                sql += ", " + unit.getUpdateTimeField() + " timestamp";
            }
            sql += ")";
            exec.execute(sql);
            // Runs after the table exists because it refers to it. The index name drops the
            // table's first character and wraps the rest, so TOrder gives IOrder1. An empty table
            // name would make substring(1) throw.
            if (unit.recordCreateInfo()) {  // create an index for the CreateTime column
                String createTimeField = unit.getCreateTimeField();
                sql = "create index I" + table.substring(1) + "1 on " + table + " (" + createTimeField + ")";
                exec.execute(sql);
            }
            // Tree units also get the ancestor/descendant pair table, but only when the main table
            // is new; the update branch does not create it.
            if (unit.isTreeStructure()) {
                exec.execute(this.getCreateAdTableSql(dc, unit));
            }
        }
    }

    @Override
    public String getCreateAdTableSql(DaoContext dc, UnitModel unit) {
        // The composite primary key stores each ancestor/descendant pair at most once.
        return "create table " + unit.getAdTable() + "\n" +
                "(\n" +
                "\tFAncestorId uuid,\n" +
                "\tFDescendantId uuid,\n" +
                "\tprimary key (FAncestorId, FDescendantId)\n" +
                ")";
    }

    @Override
    public void updateTable(DaoContext dc, UnitModel oldUnit, UnitModel newUnit) {
        // Reacts only to a change of name field: it adds the new column to the old unit's table in
        // the old unit's data source and leaves the previous column in place.
        String sql = "alter table " + oldUnit.getTable() + " add ";
        Executor exec = this.getExecutor(oldUnit.getDataSource());
        if (!newUnit.getNameField().equals(oldUnit.getNameField())) {
            exec.execute(sql + newUnit.getNameField() + " varchar(50)");
        }
    }

    @Override
    public void updateUnitCode(DaoContext dc, UUID unitId, String oldCode, String newCode) {
        // Rewrites a code prefix. With oldCode "Order" (length 5) and newCode "SalesOrder", FCode
        // "Order.List" matches "Order%", and substr(FCode, 6, 10 - 5) gives ".List", so the result
        // is "SalesOrder.List". Pages of the unit and pages whose master is the unit are both
        // covered.
        int oldLength = oldCode.length();
        Executor exec = this.getExecutor();
        String sql = " update TsPage set FCode = ? || substr(FCode, ?, length(FCode) - ?) where (FUnitId = ? or FMasterUnitId = ?) and FCode like ?";
        exec.execute(sql, newCode, oldLength + 1, oldLength, unitId, unitId, oldCode + "%");
        // Action method names must start with the old code followed by a dot, so "Order.save"
        // matches but "OrderLine.save" does not.
        sql = " update TsPage set FActionMethodName = ? || substr(FActionMethodName, ?, length(FActionMethodName) - ?) where FUnitId = ? and FActionMethodName like ?";
        exec.execute(sql, newCode, oldLength + 1, oldLength, unitId, oldCode + ".%");
    }

    @Override
    public void updateUnitName(DaoContext dc, UUID unitId, String oldName, String newName) {
        // Each SQL replace swaps every occurrence of oldName inside the value. For example, old
        // "Order" and new "Sales Order" turn "Order Lines" into "Sales Order Lines".
        Executor exec = this.getExecutor();
        // Targets field titles in any unit whose fields refer to this unit as their entity unit.
        String sql = "update TsField set FTitle = replace(FTitle, ?, ?) where FEntityUnitId = ?";
        exec.execute(sql, oldName, newName, unitId);
        // Relations are renamed whichever side the unit is on.
        sql = " update TsRelation set FName = replace(FName, ?, ?), FOppositeName = replace(FOppositeName, ?, ?) where FUnitId1 = ? or FUnitId2 = ?";
        exec.execute(sql, oldName, newName, oldName, newName, unitId, unitId);
        sql = " update TsPage set FName = replace(FName, ?, ?), FTitle = replace(FTitle, ?, ?) where FUnitId = ? or FMasterUnitId = ?";
        exec.execute(sql, oldName, newName, oldName, newName, unitId, unitId);
        // Menus and homepage items have no unit column, so they are reached through subqueries on
        // TsPage and TsQuerySchema.
        sql = " update TsMenu set FName = replace(FName, ?, ?) where FPageId in (select FId from TsPage where FUnitId = ?)";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TsEdit set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TsForm set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TsList set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TsPrivilege set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TsQuerySchema set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
        sql = " update TsHomepageItem set FName = replace(FName, ?, ?) where FQuerySchemaId in (select FId from TsQuerySchema where FUnitId = ?)";
        exec.update(sql, oldName, newName, unitId);
        sql = "update TwWorkflow set FName = replace(FName, ?, ?) where FUnitId = ?";
        exec.update(sql, oldName, newName, unitId);
    }

    @Override
    public void updateUnitIcon(DaoContext dc, UUID unitId, String oldIcon, String newIcon) {
        Executor exec = this.getExecutor();
        // Only icons still equal to oldIcon are replaced, so pages and menus given their own icon
        // keep it.
        String sql = "update TsPage set FIcon = ? where FUnitId = ? and FIcon = ?";
        exec.execute(sql, newIcon, unitId, oldIcon);
        sql = " update TsMenu set FIcon = ? where FPageId in (select FId from TsPage where FUnitId = ?) and FIcon = ?";
        exec.execute(sql, newIcon, unitId, oldIcon);
    }

    @Override
    public void updateUnitModuleId(DaoContext dc, UUID unitId, UUID oldModuleId, UUID newModuleId) {
        // Menus are moved only when both ids are known, because they are matched on the old
        // parent. Privileges are updated whenever the new id is non-null, so clearing the module
        // leaves them unchanged.
        if (oldModuleId != null && newModuleId != null) {
            String sql = " update TsMenu set FParentId = ? where FPageId in (select FId from TsPage where FUnitId = ?) and FParentId = ?";
            this.getExecutor().execute(sql, newModuleId, unitId, oldModuleId);
        }
        if (newModuleId != null) {
            String sql = "update TsPrivilege set FModuleId = ? where FUnitId = ?";
            this.getExecutor().execute(sql, newModuleId, unitId);
        }
    }

    @Override
    public DataSet<UnitModel> getItemsForSqlExport(DaoContext dc, UUID masterUnitId) {
        // Returns the TsUnit rows whose FId equals masterUnitId, as a DataSet.
        String sql = "select * from TsUnit where FId = ?";
        return getExecutor().getDataSet(UnitModel.class, sql, masterUnitId);
    }

    @Override
    public UnitModel getTopUnit(DaoContext dc, UUID unitId) {
        // Follows master ids upward until it reaches a unit that is not a slave; each step goes
        // through getItem, so a missing master throws. The chain must end at a non-slave unit.
        UnitModel unit = this.getItem(dc, unitId);
        while (unit.isSlaveUnit()) {
            unit = this.getItem(dc, unit.getMasterUnitId());
        }
        return unit;
    }

    @Override
    @CacheResult(region = "qs_unit", key = "fetchTarget/<0.getLanguage()>/<1>")
    public String getFetchTarget(DaoContext dc, UUID unitId) {
        // The language view is used only when dc's language differs from the default and the unit
        // is among the internationalized units; every other case gets the raw table name.
        LanguageDao languageDao = LanguageHome.getDao();
        String languageCode = dc.getLanguage();
        if (!languageDao.getDefaultCode().equals(languageCode)) {
            if (languageDao.getI18nUnitIds().contains(unitId)) {
                return this.getI18nView(dc, unitId);
            }
        }
        return this.getRawItem(unitId).getTable();
    }

    @Override
    @CacheResult(region = "qs_unit", key = "i18nView/<0.getLanguage()>/<1>")
    public String getI18nView(DaoContext dc, UUID unitId) {
        String table = this.getRawItem(unitId).getTable();
        // The language code is stripped of hyphens and lower-cased. For example, "zh-CN" with
        // table TsUnit gives "~LzhcnTsUnit", and the result is passed through StringUtil.trunc
        // with a limit of 30.
        String prefix = "~L" + dc.getLanguage().replaceAll("-", "").toLowerCase();
        return StringUtil.trunc(prefix + table, 30);
    }

    @Override
    public void refresh(DaoContext dc) {
        // Sends the fixed statement text through the default executor; nothing in this class
        // evicts qs_unit cache entries itself.
        getExecutor().execute("java refreshUnits()");
    }

    @Override
    public DataSet<UnitModel> getItemsForFullScript(DaoContext dc) {
        String fetchTarget = this.getFetchTarget(dc, UnitHome.UNIT_ID);
        // For each unit, SlavePageCount counts the visible slave pages whose master is that unit.
        // FirstSlavePageCode picks the one with the lowest FIndex, with ties going to the lower
        // FId. Pages with a null FIndex are counted but never picked. For example, pages at
        // indexes 2, 1 and 1 pick whichever index-1 page has the smaller FId.
        String sql = " select *, ( select count(*) from TsPage where FMasterUnitId = U.FId and FIsSlavePage = 1 and FVisible = 1 ) SlavePageCount," +
                " ( select FCode from TsPage P1" +
                " where FMasterUnitId = U.FId and FIsSlavePage = 1 and FVisible = 1 and FIndex is not null and not exists (" +
                " select * from TsPage P2 where P2.FMasterUnitId = P1.FMasterUnitId and P2.FIsSlavePage = 1 and P2.FVisible = 1 and (P2.FIndex < P1.FIndex or P2.FIndex = P1.FIndex and P2.FId < P1.FId)" +
                " ) ) FirstSlavePageCode from " + fetchTarget + " U where FEditId = ?";
        return getExecutor().getDataSet(UnitModel.class, sql, UnitHome.EDITID_ENTITY);
    }

    @Override
    public List<String> getRelatedTables(DaoContext dc, UUID unitId) {
        // Keeps insertion order and skips repeats, so the unit's own table comes first, then its
        // tree pair table.
        List<String> tables = new ArrayList<>();
        UnitModel unit = this.getItem(dc, unitId);
        tables.add(unit.getTable());
        if (unit.isTreeStructure()) {
            tables.add(unit.getAdTable());
        }
        Executor exec = this.getExecutor();
        // Relation tables of multi-value fields: this unit's MultiCheckBox and MultiEntityBox
        // fields, plus MultiEntityBox fields in other units that point at this unit.
        String sql = " select * from TsField where (FUnitId = ? and FType in (?, ?)) or (FEntityUnitId = ? and FType = ?)";
        Object[] args = {unitId, "MultiCheckBox", "MultiEntityBox", unitId, "MultiEntityBox"};
        for (FieldModel field : exec.getObjectList(FieldModel.class, sql, args)) {
            String table = field.getRelationTable();
            if (!StringUtil.isEmpty(table) && !tables.contains(table)) {
                tables.add(table);
            }
        }
        sql = "select * from TsRelation where FUnitId1 = ? and FType = ?";
        args = new Object[]{unitId, "table"};
        // Opened lazily on the first candidate, reused for the rest, and closed in finally; all
        // candidates are inspected in the unit's own data source.
        Connection cn = null;
        try {
            for (RelationModel relation : exec.getObjectList(RelationModel.class, sql, args)) {
                String table = relation.getTable();
                if (!StringUtil.isEmpty(table) && !tables.contains(table)) {
                    try {
                        if (cn == null) {
                            cn = ConnectionHome.getConnection(unit.getDataSource());
                        }
                        DatabaseColumn[] columns = DatabaseInspector.getInstance(cn).getColumns(table);
                        // A table-type relation table is included only when it has exactly two
                        // columns; wider tables are left off the list, and tables that cannot be
                        // inspected are logged and skipped.
                        if (columns.length == 2) {  // M:N relation table
                            tables.add(table);
                        }
                    }
                    catch (Exception e) {
                        logger.error("unit delete error: cannot get table information for " + table, e);
                    }
                }
            }
        }
        finally {
            Closer.close(cn);
        }
        return tables;
    }

    @Override
    public void deleteRelatedData(DaoContext dc, UUID unitId) {
        Executor exec = this.getExecutor();
        // Removes menu entries for the unit's pages and its TsCollection rows in the default
        // executor.
        String sql = "delete from TsMenu where FPageId in (select FId from TsPage where FUnitId=?)";
        exec.execute(sql, unitId);
        sql = "delete from TsCollection where FUnitId=?";
        exec.execute(sql, unitId);
        // remove columns for entity boxes pointing to this unit in the units of which the fields are EntityBox without multiple values.
        sql = " select TsField.*, TsUnit.FTable as XTable, TsUnit.FDataSource as XDataSource from TsField" +
                " inner join TsUnit on TsUnit.FId = TsField.FUnitId where TsField.FType = ? and TsField.FEntityUnitId = ?";
        // For every single-value EntityBox field in another unit that points here, drops its
        // column, plus its local-text column when it has one, from that unit's table in its own
        // data source. XTable and XDataSource come from the join aliases.
        Object[] args = {"EntityBox", unitId};
        for (FieldModel field : exec.getObjectList(FieldModel.class, sql, args)) {
            String dataSource = field.getString("XDataSource");
            String table = field.getString("XTable");
            List<String> fieldNames = ListUtil.toList(field.getName());
            if (field.supportLocalText()) {
                fieldNames.add(field.getLocalTextField());
            }
            for (String fieldName : fieldNames) {
                // Each drop is tried on its own, so a column that is already gone does not stop
                // the others.
                try {
                    sql = "alter table " + table + " drop column " + fieldName;
                    this.getExecutor(dataSource).execute(sql);
                }
                catch (Exception e) {
                    logger.error("unit delete error: cannot drop column " + table + "." + fieldName, e);
                }
            }
        }
        // remove data from other units whose entity boxes point to the unit entity and hold this unit.
        sql = " select TsField.*, TsUnit.FDataSource as XDataSource, TsUnit.FTable as XTable, TsUnit.FKeyField as XKeyField from TsField" +
                " inner join TsUnit on TsUnit.FId = TsField.FUnitId where TsField.FType = ? and TsField.FEntityUnitId = ?";
        // Second pass: EntityBox fields that point at UNIT_ID hold unit ids, so rows in their
        // tables that hold the deleted unit's id are removed.
        args = new Object[]{"EntityBox", UnitHome.UNIT_ID};
        for (FieldModel field : exec.getObjectList(FieldModel.class, sql, args)) {
            String dataSource = field.getString("XDataSource");
            String table = field.getString("XTable");
            String fieldName = field.getName();
            // The collection cleanup joins TsCollection with the owning table in one statement, so
            // it runs only for tables in the "default" data source. It must precede the row delete
            // below, because its subquery reads those rows.
            if ("default".equals(dataSource)) {
                try {
                    sql = " delete from TsCollection where FEntityId in ( select " + field.getString("XKeyField") + " from " + table + " where " + fieldName + " = ? )";
                    this.getExecutor(dataSource).execute(sql, unitId);
                }
                catch (Exception e) {
                    logger.error("unit delete error: cannot delete related data collection", e);
                }
            }
            try {
                sql = "delete from " + table + " where " + fieldName + " = ?";
                this.getExecutor(dataSource).execute(sql, unitId);
            }
            catch (Exception e) {
                logger.error("unit delete error: cannot delete related data", e);
            }
        }
    }

    @Override
    public void dropRelatedTables(DaoContext dc, String dataSource, List<String> tables) {
        // Each table is dropped independently; a failure is logged and the loop continues with the
        // next name in list order.
        Executor exec = this.getExecutor(dataSource);
        for (String table : tables) {
            try {
                exec.execute("drop table " + table);
            }
            catch (Exception e) {
                logger.error("unit delete error: cannot drop table " + table, e);
            }
        }
    }

}
