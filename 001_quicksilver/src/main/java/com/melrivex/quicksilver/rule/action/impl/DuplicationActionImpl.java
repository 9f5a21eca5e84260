/*
 * Handles the client requests of the duplication-check feature. Each handler reads UUIDs and
 * strings from the request arguments, passes them to the shared DuplicationService or to a unit's
 * EntityService, and wraps the outcome in a page or data result. The form request extends the base
 * form with sorter data. The autocomplete and before-save requests return JSON arrays under fixed
 * keys. These handlers go through DuplicationHome.getService(), so that service must already be
 * installed.
 */
package com.melrivex.quicksilver.rule.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.rule.action.DuplicationAction;
import com.melrivex.quicksilver.rule.model.DuplicationModel;
import com.melrivex.quicksilver.rule.service.DuplicationService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查重管理动作类
 */
public class DuplicationActionImpl extends EntityActionImpl<DuplicationModel> implements DuplicationAction {

    /***********************************************************************************************
     * Constructors                                                                                *
     ***********************************************************************************************/

    /**
     * 构造函数.
     */
    public DuplicationActionImpl() {
        // Binds the base entity action to the built-in duplication unit id and its model class.
        super(DuplicationHome.UNIT_ID, DuplicationModel.class);
    }

    /***********************************************************************************************
     * DuplicationAction Implements                                                                *
     ***********************************************************************************************/

    /** {@inheritDoc} */
    @Override
    public PageResult prepareForm(final ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Both ids are optional here: a missing entityId or masterEntityId becomes null and is
        // passed on to getSorterJson as null.
        UUID duplicationId = JsonUtil.getUuid(args, "entityId", null);
        UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
        // The base form is built first, and the sorter values are then merged into that already
        // filled result.
        PageResult result = super.prepareForm(ac);
        result.putAllClientValue(DuplicationHome.getService().getSorterJson(sc, duplicationId, unitId));
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public DataResult getAutoCompleteItems(final ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // unitId is read without a default, while entityId may be absent; in that case null goes
        // to the DAO, which then adds no exclusion of the current record.
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        String fieldName = JsonUtil.getString(args, "fieldName");
        String text = JsonUtil.getString(args, "text");
        DuplicationService svc = DuplicationHome.getService();
        JSONArray items = svc.getAutoCompleteItemsJson(sc, unitId, entityId, fieldName, text);
        // The client reads the suggestions under the key "items".
        return new DataResult().put("items", items);
    }

    /** {@inheritDoc} */
    @Override
    public DataResult getDuplicationJsonBeforeSave(final ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        UUID relationId = JsonUtil.getUuid(args, "relationId", null);
        UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
        // The model class comes from the service registered for the unit being checked, so "data"
        // is deserialized into that unit's own model type.
        EntityService svc = Registry.getEntityService(unitId);
        EntityModel entity = (EntityModel) JsonUtil.getObject(args, "data", svc.getModelClass());
        // The check runs on the entity as returned by getDefaultItem for the given relation and
        // master ids, not on the raw client data.
        entity = svc.getDefaultItem(sc, relationId, masterEntityId, entity);
        JSONArray data = DuplicationHome.getService().getDuplicationJsonBeforeSave(sc, unitId, entityId, entity);
        // The check results go back to the client under the key "data".
        return new DataResult().put("data", data);
    }

    /** {@inheritDoc} */
    @Override
    public PageResult prepareWarning(final ActionContext ac) {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public PageResult prepareConfirm(final ActionContext ac) {
        return null;
    }
}
