/*
 * Handles relation records through the inherited entity handlers. It adds a privilege type
 * dropdown source, and a getItem override that looks up a relation by its relationId argument and
 * returns the service's JSON for it.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.action.RelationAction;
import com.melrivex.quicksilver.unit.model.RelationModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationActionImpl extends EntityActionImpl<RelationModel> implements RelationAction {

    public RelationActionImpl() {
        super(RelationHome.UNIT_ID, RelationModel.class);
    }

    @Override
    public DataResult getPrivilegeTypeBoxDropdownJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONArray json = RelationHome.getService().getPrivilegeTypeBoxDropdownJson(sc);

        // The dropdown array is returned under the key json, not items.
        return new DataResult().put("json", json);
    }

    @Override
    public DataResult getItem(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        // The id is read from relationId, and the service builds the JSON that is returned under
        // data.
        UUID relationId = JsonUtil.getUuid(args, "relationId");

        JSONObject data = RelationHome.getService().getItemJson(sc, relationId);

        return new DataResult().put("data", data);
    }
}
