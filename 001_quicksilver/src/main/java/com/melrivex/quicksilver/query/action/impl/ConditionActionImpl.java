/*
 * Serves the condition action by reading unitId from the request arguments and passing it, with
 * the caller's service context, to the condition service registered in ConditionHome.
 */
package com.melrivex.quicksilver.query.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.action.ConditionAction;

import java.util.UUID;

import org.json.JSONObject;

public class ConditionActionImpl extends BaseActionImpl implements ConditionAction {

	@Override
	public DataResult getUnitJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		// Fails with NullPointerException if ConditionHome.setService has not been called; the
		// service JSON is returned under the key data.
		JSONObject data = ConditionHome.getService().getUnitJson(sc, unitId);
		return new DataResult().put("data", data);
	}

}
