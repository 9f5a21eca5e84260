/*
 * Entity model for an API parameter record that adds no fields or accessors; its constructors
 * forward a Record, JDBC ResultSet or JSONObject to EntityModel, or build an empty model.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * API parameter model
 */
public class ApiParameterModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public ApiParameterModel() {
    }

    public ApiParameterModel(Record r) {
        super(r);
    }

    public ApiParameterModel(ResultSet rs) {
        super(rs);
    }

    public ApiParameterModel(JSONObject json) {
        super(json);
    }
}
