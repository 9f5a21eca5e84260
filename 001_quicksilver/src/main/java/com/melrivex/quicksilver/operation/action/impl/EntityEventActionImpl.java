/*
 * Serves the client requests for entity events on top of the generic entity action base. The
 * sorter data and the form data both take the owning unit from the "masterEntityId" argument. The
 * form preparation loads the event being edited, fills the page from the base class, and then adds
 * the unit id, the notice recipients length limit and the extra values from the event service.
 */
package com.melrivex.quicksilver.operation.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.action.EntityEventAction;
import com.melrivex.quicksilver.operation.model.EntityEventModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of {@link EntityEventAction}.
 */
public class EntityEventActionImpl extends EntityActionImpl<EntityEventModel> implements EntityEventAction {
    /**
     * Binds the base action to the entity event unit and model class, so generic list, load and
     * save handling works on EntityEventModel.
     */
    public EntityEventActionImpl() {
        super(EntityEventHome.UNIT_ID, EntityEventModel.class);
    }

    @Override
    protected JSONArray getSorterData(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final JSONObject args = ac.getArguments();
        // Here "masterEntityId" carries a unit id; when it is absent, null goes on to
        // getSorterJson.
        UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
        return EntityEventHome.getService().getSorterJson(sc, unitId);
    }

    @Override
    public PageResult prepareForm(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final DaoContext dc = sc.getDaoContext();
        final JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        // A new event has no entityId, so event stays null and getFormExtraJson receives null.
        EntityEventModel event = entityId == null ? null : EntityEventHome.getDao().getItem(dc, entityId);
        // The "FNoticeRecipients" field of the event unit supplies the size reported to the client
        // as the maximum recipients text length.
        FieldModel recField = FieldHome.getDao().getItem(dc, EntityEventHome.UNIT_ID, "FNoticeRecipients");
        // An existing event opened without "masterEntityId" takes its unit from the stored record,
        // which needs entityId to be present.
        if (unitId == null)
            unitId = EntityEventHome.getDao().getItem(dc, entityId).getUnitId();
        // The base form is built first so the extra client values are added onto its result.
        PageResult result = super.prepareForm(ac);
        result.putClientValue("eventUnitId", unitId);
        result.putClientValue("maxNoticeRecipientsTextLength", recField.getSize());
        result.putAllClientValue(EntityEventHome.getService().getFormExtraJson(sc, unitId, event));
        return result;
    }
}
