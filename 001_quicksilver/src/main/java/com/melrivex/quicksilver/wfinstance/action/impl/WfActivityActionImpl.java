/*
 * Entity action for workflow activities, bound to the activity unit. Its one extra call reads an
 * activity id, asks the activity service to set an instant timeout on that activity, and returns
 * the service's boolean to the client as finished.
 */
package com.melrivex.quicksilver.wfinstance.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.action.WfActivityAction;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;

import java.util.UUID;

import org.json.JSONObject;

public class WfActivityActionImpl extends EntityActionImpl<WfActivityModel>
        implements WfActivityAction {
    public WfActivityActionImpl() {
        super(WfActivityHome.UNIT_ID, WfActivityModel.class);
    }

    @Override
    public DataResult setInstantActivityTimeout(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Read with the two-argument getUuid, with no default value supplied, unlike the entityId
        // read in WfProcessActionImpl.
        UUID activityId = JsonUtil.getUuid(args, "activityId");
        boolean finished = WfActivityHome.getService()
                .setInstantActivityTimeout(sc, activityId);
        // The client receives the service's return value unchanged under the key finished.
        return new DataResult().put("finished", finished);
    }
}
