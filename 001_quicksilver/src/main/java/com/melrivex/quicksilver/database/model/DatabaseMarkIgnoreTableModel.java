/*
 * Wraps one row of TsDatabaseMarkIgnoreTable, a table name and an enabled flag, kept in the base
 * model under FTableName and FEnabled; the DAO reads only rows whose FEnabled is 1.
 */
package com.melrivex.quicksilver.database.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 数据库标签忽略表模型
 *
 */
public class DatabaseMarkIgnoreTableModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public DatabaseMarkIgnoreTableModel() {
    }

    public DatabaseMarkIgnoreTableModel(Record r) {
        super(r);
    }

    public DatabaseMarkIgnoreTableModel(ResultSet rs) {
        super(rs);
    }

    public DatabaseMarkIgnoreTableModel(JSONObject json) {
        super(json);
    }

    public String getTableName() {
        return getString("FTableName");
    }

    public void setTableName(String tableName) {
        put("FTableName", tableName);
    }

    public boolean getEnabled() {
        // Read as a boolean from FEnabled, the column the DAO filters on with FEnabled = 1.
        return getBoolean("FEnabled");
    }

    public void setEnabled(boolean enabled) {
        put("FEnabled", enabled);
    }

}
