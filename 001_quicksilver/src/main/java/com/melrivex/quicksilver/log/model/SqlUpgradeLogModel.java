/*
 * Represents a SQL upgrade log row as an EntityModel field map with no field accessors of its own.
 * Its four constructors build it empty or hand a record, result set or JSON object to the base
 * class.
 */
package com.melrivex.quicksilver.log.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * SQL Upgrading Log Model
 */
public class SqlUpgradeLogModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    public SqlUpgradeLogModel() {
    }

    public SqlUpgradeLogModel(Record r) {
        super(r);
    }

    public SqlUpgradeLogModel(ResultSet rs) {
        super(rs);
    }

    public SqlUpgradeLogModel(JSONObject json) {
        super(json);
    }

}
