/*
 * Entity model for an API record with no accessors of its own; each constructor passes its Record,
 * JDBC ResultSet or JSONObject source unchanged to EntityModel.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * API model
 */
public class ApiModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public ApiModel() {
    }

    public ApiModel(Record r) {
        super(r);
    }

    public ApiModel(ResultSet rs) {
        super(rs);
    }

    public ApiModel(JSONObject json) {
        super(json);
    }
}
