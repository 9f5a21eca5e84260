/*
 * Department actions on top of the generic tree entity actions. setEnabled takes department ids
 * and a flag from the request's JSON arguments and passes them to the department service in one
 * call.
 */
package com.melrivex.quicksilver.user.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.action.DepartmentAction;
import com.melrivex.quicksilver.user.model.DepartmentModel;

import java.util.UUID;

import org.json.JSONObject;

public class DepartmentActionImpl extends TreeEntityActionImpl<DepartmentModel> implements DepartmentAction {

    public DepartmentActionImpl() {
        // The unit id and model class tell the inherited tree actions which entities they work on.
        super(DepartmentHome.UNIT_ID, DepartmentModel.class);
    }

    @Override
    public DataResult setEnabled(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // "entityIds" lists the departments to change and "enabled" gives their new state. Both
        // are read from the request arguments.
        UUID[] departmentIds = JsonUtil.getUuidArray(args, "entityIds");
        boolean enabled = JsonUtil.getBoolean(args, "enabled");
        DepartmentHome.getService().setEnabled(sc, departmentIds, enabled);
        // No DataResult is returned; the state change made by the service is the whole outcome.
        return null;
    }

}
