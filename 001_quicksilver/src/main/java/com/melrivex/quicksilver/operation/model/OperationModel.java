/*
 * Typed view of one TsOperation row. It is built empty or from a Record, a ResultSet or a
 * JSONObject through EntityModel, and its getters read F-prefixed columns by name.
 */
package com.melrivex.quicksilver.operation.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class OperationModel extends EntityModel {
    
    private static final long serialVersionUID = 1L;

	public OperationModel() {
        super();
    }
    
    public OperationModel(Record record) {
        super(record);
    }
    
    public OperationModel(ResultSet rs) {
        super(rs);
    }
    
    public OperationModel(JSONObject json) {
        super(json);
    }
    
    /**
     * FCode is the value OperationDaoImpl.getItem matches, and the export sorts by it.
     */
    public String getCode() {
        return getString("FCode");
    }
    
    public String getPrivilegeMode() {
        return getString("FPrivilegeMode");
    }

    public UUID getPrivilegeTypeId() {
        return getUuid("FPrivilegeTypeId");
    }
    
    public UUID getPrivilegeId() {
        return getUuid("FPrivilegeId");
    }

    /**
     * FUnitId is the column the operation export filters on, and the step export reaches it
     * through the join.
     */
    public UUID getUnitId() {
        return getUuid("FUnitId");
    }
    
}
