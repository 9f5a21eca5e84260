/*
 * Represents a SQL execution log row as an EntityModel field map. Each setter stores its value
 * under an F-prefixed key with put, covering execute time, user, IP address, data source and
 * content. This class offers no getters, so values are read back through the base class.
 */
package com.melrivex.quicksilver.log.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * SQL Execute Log Model
 */
public class SqlExecuteLogModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    public SqlExecuteLogModel() {
    }

    public SqlExecuteLogModel(Record r) {
        super(r);
    }

    public SqlExecuteLogModel(ResultSet rs) {
        super(rs);
    }

    public SqlExecuteLogModel(JSONObject json) {
        super(json);
    }

    /**
     * The execution time goes under FExecuteTime, not FTime as in the other log models.
     */
    public void setExecuteTime(Date executeTime) {
        put("FExecuteTime", executeTime);
    }

    public void setUserId(UUID userId) {
        put("FUserId", userId);
    }

    public void setIpAddress(String ipAddress) {
        put("FIpAddress", ipAddress);
    }

    public void setDataSource(String dataSource) {
        put("FDataSource", dataSource);
    }

    public void setContent(String content) {
        put("FContent", content);
    }

}
