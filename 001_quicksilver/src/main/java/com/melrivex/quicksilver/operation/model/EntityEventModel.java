/*
 * Wraps one TsEntityEvent row as typed getters over the field store that EntityModel keeps. The
 * store is filled by the base constructor, which this class calls empty or with a Record, a
 * ResultSet or a JSONObject. Each getter reads one F-prefixed column by name, so these names must
 * match the columns that the DAO's select * returns.
 */
package com.melrivex.quicksilver.operation.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class EntityEventModel extends EntityModel {
    
    private static final long serialVersionUID = 1L;
    
    public EntityEventModel() {
            super();
    }
    
    public EntityEventModel(Record record) {
            super(record);
    }
    
    public EntityEventModel(ResultSet rs) {
            super(rs);
    }
    
    public EntityEventModel(JSONObject json) {
            super(json);
    }
    
    /**
     * Rows whose FType is Execution-SaveForm are the ones hasSaveFormEvent looks for.
     */
    public String getType() {
        return getString("FType");
    }
    
    public String getContent() {
        return getString("FContent");
    }
    
    public String getMessage() {
        return getString("FMessage");
    }
    
    public String getName() {
        return getString("FName");
    }
    
    /**
     * FCode and FOccasion are the values the DAO filters on in its narrowed lookup; the unit-wide
     * list sorts FOccasion descending within each code.
     */
    public String getCode() {
        return getString("FCode");
    }
    
    public String getOccasion() {
        return getString("FOccasion");
    }
    
    /**
     * FUnitId is the column that every query on this table filters by.
     */
    public UUID getUnitId() {
        return getUuid("FUnitId");
    }
    
    public UUID getPrivilegeTypeId() {
        return getUuid("FPrivilegeTypeId");
    }
    
    public UUID getPrivilegeId() {
        return getUuid("FPrivilegeId");
    }
    
    public UUID getWorkflowId() {
        return getUuid("FWorkflowId");
    }
    
    public String getActivityCode() {
        return getString("FActivityCode");
    }
    
    public String getActivityResult() {
        return getString("FActivityResult");
    }
    
    public UUID getNoticeId() {
        return getUuid("FNoticeId");
    }
    
    public String getNoticeRecipients() {
        return getString("FNoticeRecipients");
    }
    
}
