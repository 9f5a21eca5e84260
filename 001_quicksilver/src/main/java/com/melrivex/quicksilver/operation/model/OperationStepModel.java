/*
 * Typed view of one TsOperationStep row, built through EntityModel like the other models. It has
 * no unit getter, so a step belongs to a unit only through the operation that FOperationId points
 * to. Getters read F-prefixed columns by name.
 */
package com.melrivex.quicksilver.operation.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class OperationStepModel extends EntityModel {
    
    private static final long serialVersionUID = 1L;

	public OperationStepModel() {
        super();
    }
    
    public OperationStepModel(Record record) {
        super(record);
    }
    
    public OperationStepModel(ResultSet rs) {
        super(rs);
    }
    
    public OperationStepModel(JSONObject json) {
        super(json);
    }
    
    public String getType() {
        return getString("FType");
    }
    
    public String getContent() {
        return getString("FContent");
    }
    
    public String getMessage() {
        return getString("FMessage");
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
    
    /**
     * The step list is selected by this value, and the export joins it to TsOperation.FId.
     */
    public UUID getOperationId() {
        return getUuid("FOperationId");
    }

	public UUID getNoticeId() {
		return getUuid("FNoticeId");
	}

	public String getNoticeRecipients() {
		return getString("FNoticeRecipients");
	}
	
}
