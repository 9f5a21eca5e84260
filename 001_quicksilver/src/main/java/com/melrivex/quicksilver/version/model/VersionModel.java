/*
 * Wraps one version row, whose column values are stored and read through the inherited put and get
 * methods keyed by column name, with constructors for a dataset record, a result set row or JSON,
 * and typed accessors for its columns.
 */
package com.melrivex.quicksilver.version.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class VersionModel extends EntityModel {
    private final static long serialVersionUID = 1L;

    public VersionModel() {
        super();
    }

    public VersionModel(Record r) {
        super(r);
    }

    public VersionModel(ResultSet rs) {
        super(rs);
    }

    public VersionModel(JSONObject json) {
        super(json);
    }

    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    public void setUnitId(UUID unitId) {
        put("FUnitId", unitId);
    }

    public UUID getEntityId() {
        return getUuid("FEntityId");
    }

    public void setEntityId(UUID entityId) {
        put("FEntityId", entityId);
    }

    public void setUserId(UUID userId) {
        put("FUserId", userId);
    }

    public void setSaveTime(Date saveTime) {
        put("FSaveTime", saveTime);
    }

    public void setNumber(int number) {
        put("FNumber", number);
    }

    /**
     * FData holds the saved entity as a JSON object string; VersionServiceImpl parses it back to
     * rebuild the entity in getFormJson and restore.
     */
    public String getData() {
        return getString("FData");
    }

    public void setData(String data) {
        put("FData", data);
    }

    public void setChange(String change) {
        put("FChange", change);
    }
}
