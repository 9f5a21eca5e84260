/*
 * Represents a business log row as the keyed field map inherited from EntityModel. Every setter
 * stores its value with put under an F-prefixed column name, and the getters read values back by
 * the same key. Only the unit, entity, master unit and master entity IDs can be read back here.
 * User, operation, time, names, description and IP address are write-only through this class.
 */
package com.melrivex.quicksilver.log.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Business Log Model
 */
public class BusinessLogModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    public BusinessLogModel() {
    }

    /**
     * The Record, ResultSet and JSON constructors leave all field loading to EntityModel, so key
     * names must match the columns used by the setters below.
     */
    public BusinessLogModel(Record r) {
        super(r);
    }

    public BusinessLogModel(ResultSet rs) {
        super(rs);
    }

    public BusinessLogModel(JSONObject json) {
        super(json);
    }

    public void setUserId(UUID userId) {
        put("FUserId", userId);
    }

    public void setOperation(String operation) {
        put("FOperation", operation);
    }

    public void setTime(Date time) {
        put("FTime", time);
    }

    public void setUnitId(UUID unitId) {
        put("FUnitId", unitId);
    }

    public void setEntityId(UUID entityId) {
        put("FEntityId", entityId);
    }

    public void setEntityName(String entityName) {
        put("FEntityName", entityName);
    }

    public void setMasterUnitId(UUID masterUnitId) {
        put("FMasterUnitId", masterUnitId);
    }

    public void setMasterEntityId(UUID masterEntityId) {
        put("FMasterEntityId", masterEntityId);
    }

    public void setMasterEntityName(String masterEntityName) {
        put("FMasterEntityName", masterEntityName);
    }

    public void setDescription(String description) {
        put("FDescription", description);
    }

    /**
     * The value goes under FIpAddress; the parameter's capitalised name has no effect on the
     * stored key.
     */
    public void setIpAddress(String IpAddress) {
        put("FIpAddress", IpAddress);
    }

    /**
     * getUuid converts the value stored under the key, so a key must be written as a UUID by its
     * setter or loaded from a matching column.
     */
    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    public UUID getEntityId() {
        return getUuid("FEntityId");
    }

    public UUID getMasterUnitId() {
        return getUuid("FMasterUnitId");
    }

    public UUID getMasterEntityId() {
        return getUuid("FMasterEntityId");
    }

}
