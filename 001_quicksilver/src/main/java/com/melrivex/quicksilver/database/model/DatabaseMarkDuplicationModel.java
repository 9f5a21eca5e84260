/*
 * Wraps one row of TsDatabaseMarkDuplication, a table name with its list of field names, stored in
 * the base model under the F-prefixed column keys.
 */
package com.melrivex.quicksilver.database.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据库标签重复配置模型
 *
 */
public class DatabaseMarkDuplicationModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public DatabaseMarkDuplicationModel() {
    }

    public DatabaseMarkDuplicationModel(Record r) {
        super(r);
    }

    public DatabaseMarkDuplicationModel(ResultSet rs) {
        super(rs);
    }

    public DatabaseMarkDuplicationModel(JSONObject json) {
        super(json);
    }

    public String getTableName() {
        return getString("FTableName");
    }

    public void setTableName(String tableName) {
        put("FTableName", tableName);
    }

    public List<String> getFieldNames() {
        // Splits the stored text on commas without trimming: "FA,FB" gives FA and FB, "FA, FB"
        // gives FA and " FB" with a leading space, and a trailing comma adds no empty entry.
        return ListUtil.toList(getString("FFieldNames").split(","));
    }

    public void setFieldNames(String FieldNames) {
        put("FFieldNames", FieldNames);
    }
}
