/*
 * Builds the configuration page for a workflow button. It echoes the requested button type to the
 * client and merges in the configuration JSON that the button service produces for that type.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.action.WfButtonAction;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;

import org.json.JSONObject;

public class WfButtonActionImpl extends EntityActionImpl<WfButtonModel> implements WfButtonAction {

	/**
	 * Binds the generic entity actions to the button unit and its model class.
	 */
	public WfButtonActionImpl() {
		super(WfButtonHome.UNIT_ID, WfButtonModel.class);
	}

	@Override
	public PageResult prepareConfig(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject args = pContext.getArguments();
		// A request without "type" is treated as "Button". The service is therefore always asked
		// for a concrete type.
		String type = JsonUtil.getString(args, "type", "Button");

		PageResult result = new PageResult();
		result.putClientValue("type", type);
		// The service is given the same type string that was just sent to the client, so the page
		// and its configuration describe one type.
		result.putAllClientValue(WfButtonHome.getService().getConfigJson(sc, type));
		return result;
	}

}
