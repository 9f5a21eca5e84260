/*
 * Lists the tables of a named data source and returns a table's full contents, which is the raw
 * data for export. getTableData refuses any name that getAllTables does not report.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.dao.ExportDao;

import java.sql.Connection;

public class ExportDaoImpl extends BaseDaoImpl implements ExportDao {
    @Override
    public String[] getAllTables(DaoContext dc, String dataSourceId) {
        // The connection is closed in the finally block even when inspection throws.
        Connection cn = ConnectionHome.getConnection(dataSourceId);
        try {
            return DatabaseInspector.getInstance(cn).getAllTables();
        } finally {
            Closer.close(cn);
        }
    }

    @Override
    public DataSet<?> getTableData(DaoContext dc, String dsName, String tableName) {
        // Names match regardless of case, but the name as passed is what goes into the query.
        if (!isExistingTable(getAllTables(dc, dsName), tableName)) {
            throw new IllegalArgumentException("Unknown table: " + tableName);
        }
        String sql = "select * from " + tableName;
        return getExecutor(dsName).getDataSet(sql);
    }

    private static boolean isExistingTable(String[] tables, String tableName) {
        // A null table list or name counts as no match, so getTableData throws rather than
        // querying.
        if (tables == null || tableName == null) {
            return false;
        }
        for (String table : tables) {
            if (tableName.equalsIgnoreCase(table)) {
                return true;
            }
        }
        return false;
    }
}
