/*
 * Wraps one TsDatabaseMark entity row holding a version number and create and update times, with
 * the times stored as dates but read back as day strings.
 */
package com.melrivex.quicksilver.database.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 数据库标签模型
 *
 */
public class DatabaseMarkModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public DatabaseMarkModel() {
    }

    public DatabaseMarkModel(Record r) {
        super(r);
    }

    public DatabaseMarkModel(ResultSet rs) {
        super(rs);
    }

    public DatabaseMarkModel(JSONObject json) {
        super(json);
    }

    public int getVersion() {
        return getInt("FVersion");
    }

    public void setVersion(int version) {
        put("FVersion", version);
    }

    public String getCreateTime() {
        // Formats FCreateTime as yyyyMMdd, so the time of day is dropped; a fresh formatter per
        // call means no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat("yyyyMMdd").format(getDate("FCreateTime"));
    }

    public void setCreateTime(Date date) {
        put("FCreateTime", date);
    }

    public String getUpdateTime() {
        return new SimpleDateFormat("yyyyMMdd").format(getDate("FUpdateTime"));
    }

    public void setUpdateTime(Date date) {
        put("FUpdateTime", date);
    }

}
