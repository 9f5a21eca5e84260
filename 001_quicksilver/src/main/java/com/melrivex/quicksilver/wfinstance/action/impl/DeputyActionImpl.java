/*
 * Binds the generic entity action machinery to the deputy unit. It adds a bulk add call that reads
 * deputy ids from the request arguments and passes them to the deputy service in one call.
 */
package com.melrivex.quicksilver.wfinstance.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.DeputyHome;
import com.melrivex.quicksilver.wfinstance.action.DeputyAction;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;

import java.util.UUID;

import org.json.JSONObject;

public class DeputyActionImpl extends EntityActionImpl<DeputyModel>
        implements DeputyAction {
    /**
     * Passes the deputy unit id and model class so that the inherited entity actions operate on
     * deputies.
     */
    public DeputyActionImpl() {
        super(DeputyHome.UNIT_ID, DeputyModel.class);
    }

    @Override
    public DataResult add(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Reads the deputyIds argument as an array of UUIDs.
        UUID[] deputyIds = JsonUtil.getUuidArray(args, "deputyIds");
        DeputyHome.getService().add(sc, deputyIds);
        // Returns null, so the client gets no data back from this call.
        return null;
    }
}
