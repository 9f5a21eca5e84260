/*
 * Serves the client requests for operation steps, adding step-specific values to the generic
 * entity form. Here "masterEntityId" carries the owning operation id, and the operation record
 * supplies the unit id. The unit id and the step being edited are then passed to the entity event
 * service to build the extra form values, while the notice recipients limit comes from the entity
 * event unit's field.
 */
package com.melrivex.quicksilver.operation.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.OperationHome;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.operation.action.OperationStepAction;
import com.melrivex.quicksilver.operation.model.OperationStepModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Implementation of {@link OperationStepAction}.
 */
public class OperationStepActionImpl extends EntityActionImpl<OperationStepModel> implements OperationStepAction {
    public OperationStepActionImpl() {
        super(OperationStepHome.UNIT_ID, OperationStepModel.class);
    }

    @Override
    public PageResult prepareForm(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final DaoContext dc = sc.getDaoContext();
        final JSONObject args = ac.getArguments();
        // In this form "masterEntityId" is the operation id, not a unit id as in the entity event
        // form.
        UUID operationId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        OperationStepModel step = entityId == null ? null : OperationStepHome.getDao().getItem(dc, entityId);
        // The length limit is read from the entity event unit's "FNoticeRecipients" field, so
        // steps and events report the same maximum.
        FieldModel recField = FieldHome.getDao().getItem(dc, EntityEventHome.UNIT_ID, "FNoticeRecipients");
        // An existing step opened without an operation id takes it from the stored step, which
        // needs entityId to be present.
        if (operationId == null)
            operationId = OperationStepHome.getDao().getItem(dc, entityId).getOperationId();
        // The unit comes from the operation, so the operation must exist whichever way its id was
        // obtained.
        UUID unitId = OperationHome.getDao().getItem(dc, operationId).getUnitId();
        PageResult result = super.prepareForm(ac);
        result.putClientValue("maxNoticeRecipientsTextLength", recField.getSize());
        // The step is passed where EntityEventActionImpl passes an event; unlike that form, no
        // "eventUnitId" client value is set here.
        result.putAllClientValue(EntityEventHome.getService().getFormExtraJson(sc, unitId, step));
        return result;
    }
}
