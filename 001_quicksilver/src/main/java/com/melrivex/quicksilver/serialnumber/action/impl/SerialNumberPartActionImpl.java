/*
 * Extends the generic part form so the client also receives a field map, built by the part service
 * from the owning serial number and the part being edited.
 */
package com.melrivex.quicksilver.serialnumber.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.serialnumber.SerialNumberPartHome;
import com.melrivex.quicksilver.serialnumber.action.SerialNumberPartAction;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;

import java.util.UUID;

import org.json.JSONObject;

public class SerialNumberPartActionImpl extends EntityActionImpl<SerialNumberPartModel> implements
		SerialNumberPartAction {

	public SerialNumberPartActionImpl() {
		super(SerialNumberPartHome.UNIT_ID, SerialNumberPartModel.class);
	}

	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Both ids default to null, so a new part with no entityId, or a form opened without a
		// master, still reaches the service.
		UUID serialId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID partId = JsonUtil.getUuid(args, "entityId", null);
		JSONObject fieldMap = SerialNumberPartHome.getService().getFieldMap(sc, serialId, partId);
		// The base form result is built first, then the field map is added to it as a client value
		// named "fieldMap".
		PageResult result = super.prepareForm(ac);
		result.putClientValue("fieldMap", fieldMap);
		return result;
	}

}
