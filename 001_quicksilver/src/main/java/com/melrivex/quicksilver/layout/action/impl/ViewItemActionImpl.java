/*
 * Serves view-item entity pages. prepareForm resolves the unit from masterEntityId or, failing
 * that, from the stored view item, and adds that unit's field combo box list. getViewPageListJson
 * passes the current page id and the view item and entity ids from the arguments to the view item
 * service and returns its JSON.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.action.ViewItemAction;
import com.melrivex.quicksilver.layout.model.ViewItemModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View Item
 *
 */

public class ViewItemActionImpl extends EntityActionImpl<ViewItemModel> implements ViewItemAction {

	public ViewItemActionImpl() {
		super(ViewItemHome.UNIT_ID, ViewItemModel.class);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
		// Without a master id, entityId is read without a default and the stored item supplies its
		// unit.
		if (unitId == null) {
			UUID entityId = JsonUtil.getUuid(args, "entityId");
			unitId = ViewItemHome.getDao().getItem(dc, entityId).getUnitId();
		}
		// The field list is fetched before the base form is built and added as the fields client
		// value.
		JSONArray fields = ViewItemHome.getService().getFieldComboBoxJson(sc, unitId);
		PageResult result = super.prepareForm(ac);
		result.putClientValue("fields", fields);
		return result;
	}

	@Override
	public DataResult getViewPageListJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// The page id comes from the action's current page, not from the arguments.
		UUID pageId = ac.getPage().getId();
		UUID viewItemId = JsonUtil.getUuid(args, "viewItemId");
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		JSONObject json = ViewItemHome.getService().getViewPageListJson(sc, pageId, viewItemId, entityId);
		return new DataResult().putAll(json);
	}
}
