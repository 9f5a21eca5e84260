/*
 * Serves the workflow line configuration page. It copies the line service's configuration JSON
 * into the page result unchanged and reads no request arguments.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.action.WfLineAction;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;

import org.json.JSONObject;

public class WfLineActionImpl extends EntityActionImpl<WfLineModel> implements WfLineAction {

	public WfLineActionImpl() {
		super(WfLineHome.UNIT_ID, WfLineModel.class);
	}

	@Override
	public PageResult prepareConfig(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		JSONObject json = WfLineHome.getService().getConfigJson(sc);
		// The result of putAllClientValue is returned directly, so that call hands back the filled
		// page result.
		return new PageResult().putAllClientValue(json);
	}

}
