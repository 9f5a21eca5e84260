/*
 * Represents an event log row as an EntityModel field map, with setters writing values under
 * F-prefixed keys via put. Description and position can be both read and written. Name, level,
 * time and user are write-only through this class.
 */
package com.melrivex.quicksilver.log.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Event Log Model
 */
public class EventLogModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    public EventLogModel() {
    }

    public EventLogModel(Record r) {
        super(r);
    }

    public EventLogModel(ResultSet rs) {
        super(rs);
    }

    public EventLogModel(JSONObject json) {
        super(json);
    }

    public void setName(String name) {
        put("FName", name);
    }

    /**
     * Reads back the same FDescription key that setDescription writes.
     */
    public String getDescription() {
        return getString("FDescription");
    }

    public void setDescription(String description) {
        put("FDescription", description);
    }

    public void setLevel(String level) {
        put("FLevel", level);
    }

    public String getPosition() {
        return getString("FPosition");
    }

    public void setPosition(String position) {
        put("FPosition", position);
    }

    public void setTime(Date time) {
        put("FTime", time);
    }

    public void setUserId(UUID userId) {
        put("FUserId", userId);
    }

}
