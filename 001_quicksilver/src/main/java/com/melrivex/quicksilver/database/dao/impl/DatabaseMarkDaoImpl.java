/*
 * Implements database-mark storage with SQL run on the inherited executor against the
 * TsDatabaseMark, TsDatabaseMarkIgnoreTable, TsDatabaseMarkDuplication and TsRelation tables, plus
 * schema reads through DatabaseInspector on a separately obtained "default" connection. Both
 * setters replace their table's contents by deleting every row and inserting the new list, so the
 * argument becomes the full stored configuration. The schema methods close their connection in a
 * finally block whether or not the inspector throws.
 */
package com.melrivex.quicksilver.database.dao.impl;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.database.DatabaseMarkHome;
import com.melrivex.quicksilver.database.dao.DatabaseMarkDao;
import com.melrivex.quicksilver.database.model.DatabaseMarkDuplicationModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkIgnoreTableModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;
import com.melrivex.quicksilver.database.model.TableInfo;
import com.melrivex.quicksilver.unit.model.RelationModel;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseMarkDaoImpl extends EntityDaoImpl<DatabaseMarkModel> implements DatabaseMarkDao {

    public DatabaseMarkDaoImpl() {
        super(DatabaseMarkHome.UNIT_ID, DatabaseMarkModel.class);
    }

    @Override
    public int getNextVesionNo(DaoContext dc) {
        String sql = "select Max(FVersion) as FVersion from TsDatabaseMark";
        // Takes the highest stored FVersion and adds one; with a highest version of 7 the next
        // mark gets 8.
        return getExecutor().getInt(sql) + 1;
    }

    public List<DatabaseMarkModel> getItems(DaoContext dc, String[] entityIds) {
        Object[] args = entityIds;
        // StringUtil.join gets the placeholder and the id count for the in-list, and the id array
        // itself is bound as the arguments, so placeholders and values line up; entityIds must be
        // non-null because its length is read. Newest versions come first.
        String sql = "select * from TsDatabaseMark where FId in (" + StringUtil.join("?", entityIds.length) + ") order by FVersion desc";
        return getExecutor().getObjectList(DatabaseMarkModel.class, sql, args);
    }

    public DataSet<DatabaseMarkIgnoreTableModel> getIgnoredDatabaseMarkTables(DaoContext dc) {
        String sql = "select * from TsDatabaseMarkIgnoreTable where FEnabled = 1 order by FTableName";
        return getExecutor().getDataSet(DatabaseMarkIgnoreTableModel.class, sql);
    }

    public DataSet<DatabaseMarkDuplicationModel> getDuplicationTableColumnMap(DaoContext dc) {
        String sql = "select * from TsDatabaseMarkDuplication order by FTableName";
        return getExecutor().getDataSet(DatabaseMarkDuplicationModel.class, sql);
    }

    public DataSet<RelationModel> getRelation(DaoContext dc) {
        // Skips relation rows whose table is null or empty and sorts by table, then by first
        // field.
        String sql = "select FTable,FField1,FField2 from TsRelation where FTable is not null and FTable <> '' order by FTable,FField1";
        return getExecutor().getDataSet(RelationModel.class, sql);
    }

    public void setIgnoredDatabaseMarkTables(DaoContext dc, String[] tableIgnoredList) {
        String sql = "delete from TsDatabaseMarkIgnoreTable";
        Executor exec = getExecutor();
        // Clearing first leaves the loop's inserts as the only rows; a name given twice is
        // inserted twice.
        exec.update(sql);
        for (String tableName : tableIgnoredList) {
            String sqli = "insert into TsDatabaseMarkIgnoreTable set FTableName = ?";
            exec.execute(sqli, tableName);
        }
    }

    public void setDatabaseMarkDuplication(DaoContext dc, List<Map<String, Object>> duplicationConfigs) {
        String sql = "delete from TsDatabaseMarkDuplication";
        Executor exec = getExecutor();
        exec.update(sql);
        for (Map<String, Object> item : duplicationConfigs) {
            String sqli = "insert into TsDatabaseMarkDuplication set FTableName = ?, FFieldNames = ?";
            // The value under fields lands in FFieldNames, which the duplication model reads back
            // by splitting on commas.
            exec.execute(sqli, item.get("tableName"), item.get("fields"));
        }
    }

    public String getCreateTableSql(DaoContext dc, String tableName) {
        Connection cn = null;
        try {
            cn = ConnectionHome.getConnection("default");
            // The DDL string is computed before the finally block closes the connection, which
            // runs even when the inspector throws.
            return DatabaseInspector.getInstance(cn).getJeedSqlTableDdl(tableName);
        } finally {
            Closer.close(cn);
        }
    }

    public Map<String, TableInfo> getAllTableKeyColumnMap(DaoContext dc) {
        Connection cn = null;
        Map<String, TableInfo> map = new HashMap<String, TableInfo>();
        try {
            cn = ConnectionHome.getConnection("default");
            DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
            DatabaseKey[] databaseKeys = inspector.getAllKeys();
            for (DatabaseKey databaseKey : databaseKeys) {
                TableInfo tc = new TableInfo();
                tc.setKeyColumn(databaseKey.getColumns());
                tc.setTableName(databaseKey.getTable());
                // Entries are keyed by table name, so if the inspector reports two keys for one
                // table, the later one replaces the earlier.
                map.put(tc.getTableName(), tc);
            }
            return map;
        } finally {
            Closer.close(cn);
        }
    }
}
