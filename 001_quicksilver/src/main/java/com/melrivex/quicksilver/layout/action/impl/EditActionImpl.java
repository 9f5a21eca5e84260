/*
 * Serves the edit-layout entity pages by extending the generic entity action for the edit unit and
 * model. prepareForm layers field JSON from the edit service on top of the base form. The
 * slave-page calls read the edit id and mobile flag from the arguments and delegate to the edit
 * service.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.action.EditAction;
import com.melrivex.quicksilver.layout.model.EditModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Edit
 *
 */

public class EditActionImpl extends EntityActionImpl<EditModel> implements EditAction {

	public EditActionImpl() {
		super(EditHome.UNIT_ID, EditModel.class);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Both ids default to null, so a missing id reaches getFieldJson as null.
		UUID editId = JsonUtil.getUuid(args, "entityId", null);
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
		JSONObject json = EditHome.getService().getFieldJson(sc, unitId, editId);
		// The base form is built first and the field JSON is then added to its client values.
		PageResult result = super.prepareForm(ac);
		result.putAllClientValue(json);
		return result;
	}

	@Override
	public DataResult getSlavePages(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID editId = JsonUtil.getUuid(args, "entityId");
		boolean isMobile = JsonUtil.getBoolean(args, "isMobile", false);
		JSONObject json = EditHome.getService().getSlavePagesJson(sc, editId, isMobile);
		return new DataResult().putAll(json);
	}

	@Override
	public DataResult setVisibleSlavePages(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID editId = JsonUtil.getUuid(args, "entityId");
		boolean isMobile = JsonUtil.getBoolean(args, "isMobile", false);
		UUID[] pageIds = JsonUtil.getUuidArray(args, "selectedValues");
		EditHome.getService().setVisibleSlavePages(sc, editId, isMobile, pageIds);
		// The visibility change is saved by the service; the method returns null rather than a
		// payload.
		return null;
	}
}
