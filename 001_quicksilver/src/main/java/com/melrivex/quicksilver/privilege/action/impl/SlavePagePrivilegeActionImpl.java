/*
 * Connects slave page privilege requests to the shared slave page privilege service. One method
 * returns page data for a master unit, and the other saves a batch of configurations for that
 * unit. Each call reads its arguments from the context and looks the service up in
 * SlavePagePrivilegeHome at call time.
 */
package com.melrivex.quicksilver.privilege.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.privilege.action.SlavePagePrivilegeAction;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;

import java.util.UUID;

import org.json.JSONObject;

public class SlavePagePrivilegeActionImpl extends EntityActionImpl<SlavePagePrivilegeModel>
		implements SlavePagePrivilegeAction {

	public SlavePagePrivilegeActionImpl() {
		super(SlavePagePrivilegeHome.UNIT_ID, SlavePagePrivilegeModel.class);
	}

	/**
	 * The master unit id arrives as masterEntityId, and every key of the service's JSON becomes a
	 * client value.
	 */
	@Override
	public PageResult prepareForMaster(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID masterUnitId = JsonUtil.getUuid(args, "masterEntityId");
		JSONObject json = SlavePagePrivilegeHome.getService().getJsonForMaster(sc, masterUnitId);
		return new PageResult().putAllClientValue(json);
	}

	/**
	 * Saving reads masterUnitId instead, along with the configs array as SlavePagePrivilegeModel
	 * objects.
	 */
	@Override
	public DataResult saveConfigs(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId");
		SlavePagePrivilegeModel[] configs = JsonUtil.getObjectArray(args, "configs", SlavePagePrivilegeModel.class);
		SlavePagePrivilegeHome.getService().saveConfigs(sc, masterUnitId, configs);
		return null;
	}

}
