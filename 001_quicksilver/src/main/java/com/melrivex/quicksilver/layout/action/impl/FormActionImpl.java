/*
 * Serves form layout entity pages. prepareForm asks the form service for group and field JSON for
 * the unit and form, then adds it to the client values of the page built by the generic entity
 * action.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.action.FormAction;
import com.melrivex.quicksilver.layout.model.FormModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Form
 *
 */

public class FormActionImpl extends EntityActionImpl<FormModel> implements FormAction {

	public FormActionImpl() {
		super(FormHome.UNIT_ID, FormModel.class);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Both ids default to null, so the call proceeds with null when either is absent.
		UUID formId = JsonUtil.getUuid(args, "entityId", null);
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
		JSONObject json = FormHome.getService().getGroupAndFieldsJson(sc, unitId, formId);
		PageResult result = super.prepareForm(ac);
		result.putAllClientValue(json);
		return result;
	}
}
