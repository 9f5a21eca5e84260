/*
 * Prepares the event configuration page from two parts. The first is the event unit's default
 * form, filled with the event the client sent. The second is a user pick list for the unit named
 * in the arguments, built with the current recipients. Each part goes back to the client under its
 * own key, and no data is written.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.action.WfEventAction;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfEventActionImpl extends EntityActionImpl<WfEventModel> implements WfEventAction {

	public WfEventActionImpl() {
		super(WfEventHome.UNIT_ID, WfEventModel.class);
	}

	@Override
	public PageResult prepareConfig(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		DaoContext dc = pContext.getDaoContext();
		JSONObject args = pContext.getArguments();
		// Both unitId and data default to null when absent. They are passed as they are to the
		// pick-list and form services.
		UUID unitId = JsonUtil.getUuid(args, "unitId", null);
		WfEventModel event = JsonUtil.getObject(args, "data", null, WfEventModel.class);
		JSONArray recipients = JsonUtil.getJsonArray(args, "recipients", false);

		PageResult result = new PageResult();
		// The form is looked up by the event unit, not by the unitId argument. That argument only
		// scopes the recipient pick list.
		UUID formId = FormHome.getDao().getDefaultFormId(dc, WfEventHome.UNIT_ID);
		result.putClientValue("basicFormJson",
				FormHome.getService().getJson(sc, formId, null, event));
		// The passed recipients let the pick list be built around the users already chosen for
		// this event.
		result.putClientValue("recipientListJson",
				UserHome.getService().getUserPickListJson(sc, unitId, true, recipients));
		return result;
	}

}
