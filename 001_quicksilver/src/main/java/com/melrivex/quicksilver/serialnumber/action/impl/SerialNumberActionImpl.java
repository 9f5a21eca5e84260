/*
 * Handles serial number requests by reading ids and flags from the action arguments and passing
 * them to the service held in SerialNumberHome, so that service must be registered before any
 * call. Results come back in a DataResult, under "data" for the text fields and "sample" for the
 * sample number.
 */
package com.melrivex.quicksilver.serialnumber.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.action.SerialNumberAction;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerialNumberActionImpl extends EntityActionImpl<SerialNumberModel> implements SerialNumberAction {

	public SerialNumberActionImpl() {
		super(SerialNumberHome.UNIT_ID, SerialNumberModel.class);
	}

	public DataResult getTextFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		JSONArray json = SerialNumberHome.getService().getTextFieldsJson(sc, unitId);
		return new DataResult().put("data", json);
	}

	public DataResult setEnabled(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID serialNumberId = JsonUtil.getUuid(args, "serialNumberId");
		boolean enabled = JsonUtil.getBoolean(args, "enabled");
		SerialNumberHome.getService().setEnabled(sc, serialNumberId, enabled);
		// Returns null rather than a DataResult, so the caller gets no payload after the enabled
		// state changes.
		return null;
	}

	public DataResult getSampleSerialNumber(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID serialNumberId = JsonUtil.getUuid(args, "serialNumberId");
		// The service builds the sample from the stored serial number definition, and the string
		// is passed back unchanged.
		String sample = SerialNumberHome.getService().getSampleSerialNumber(sc, serialNumberId);
		return new DataResult().put("sample", sample);
	}

}
