/*
 * Handles the data-link action that resolves a link's URL. It reads entityId and srcEntityId from
 * the request arguments and passes them, with the caller's ServiceContext, to the service
 * registered in DataLinkHome, returning that service's DataResult unchanged.
 */
package com.melrivex.quicksilver.datalink.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.datalink.DataLinkHome;
import com.melrivex.quicksilver.datalink.action.DataLinkAction;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;

import java.util.UUID;

import org.json.JSONObject;

public class DataLinkActionImpl extends EntityActionImpl<DataLinkModel> implements DataLinkAction{

	public DataLinkActionImpl() {
		super(DataLinkHome.UNIT_ID, DataLinkModel.class);
	}
	
	@Override
	public DataResult filterUrlAddress(ActionContext ac) {
		JSONObject args = ac.getArguments();
		ServiceContext sc = ac.getServiceContext();
		// entityId selects the data-link record, while the service binds srcEntityId as the source
		// for the "entity" placeholders.
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		UUID srcEntityId = JsonUtil.getUuid(args, "srcEntityId");
		return DataLinkHome.getService().filterUrlAddress(sc, entityId, srcEntityId);
	}
}
