/*
 * Serves the client requests for operations: exporting an operation as an SQL script and running
 * an operation by its code. The execute path reads the entity ids, forms and master keys from the
 * arguments. It then calls the operation service once with no entity, or once for each entity
 * slot, and returns the resulting entity ids to the client.
 */
package com.melrivex.quicksilver.operation.action.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.OperationHome;
import com.melrivex.quicksilver.operation.action.OperationAction;
import com.melrivex.quicksilver.operation.model.OperationModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Implementation of {@link OperationAction}.
 */
public class OperationActionImpl extends EntityActionImpl<OperationModel> implements OperationAction {
    public OperationActionImpl() {
        super(OperationHome.UNIT_ID, OperationModel.class);
    }

    @Override
    public FileResult exportSql(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final JSONObject args = ac.getArguments();
        // Unlike the optional arguments elsewhere, "operationId" is read with no default value.
        UUID operationId = JsonUtil.getUuid(args, "operationId");
        String sql = OperationHome.getService().getSqlText(sc, operationId);
        // The script text is always returned under the fixed file name "Operation.sql".
        return new FileResult("Operation.sql", sql);
    }

    @Transaction
    @Override
    public DataResult execute(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final JSONObject args = ac.getArguments();

        String code = JsonUtil.getString(args, "code");
        UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds", false);
        Record[] forms = JsonUtil.getObjectArray(args, "forms", false, Record.class);
        UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", null);
        UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);

        // When only forms are sent, each form gets a null entity id slot. For example, two forms
        // give [null, null], so the service runs once for each form.
        if (entityIds == null && forms != null)
            entityIds = new UUID[forms.length];

        // When there are no entity ids and no forms, the operation runs once against the master
        // unit and entity only, and the result carries the null or empty array unchanged.
        if (ArrayUtil.isEmpty(entityIds)) {
            OperationHome.getService().execute(sc, code, masterUnitId, masterEntityId);
        } else {
            for (int i = 0; i < entityIds.length; i++) {
                // When both arrays are given, forms is indexed by the entity position, so it must
                // be at least as long as entityIds.
                Record form = forms == null ? null : forms[i];
                // Each slot is overwritten with the id the service returns, which is how ids
                // produced for new forms reach the client.
                entityIds[i] = OperationHome.getService().execute(sc, code, masterUnitId, masterEntityId, entityIds[i], form);
            }
        }

        DataResult result = new DataResult();
        result.put("entityIds", entityIds);
        return result;
    }
}
