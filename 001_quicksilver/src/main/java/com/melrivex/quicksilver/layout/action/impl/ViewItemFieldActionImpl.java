/*
 * Prepares the edit form for a view item field and adds the list of fields the user may pick from.
 * The view item id comes from the masterEntityId argument when present, otherwise from the stored
 * field named by entityId. That view item then yields its unit, and the unit's field combo-box
 * JSON is put on the base form result under "fields".
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ViewItemFieldHome;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.action.ViewItemFieldAction;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewItemFieldActionImpl extends EntityActionImpl<ViewItemFieldModel>
		implements ViewItemFieldAction {

	public ViewItemFieldActionImpl() {
		super(ViewItemFieldHome.UNIT_ID, ViewItemFieldModel.class);
	}

	@Override
	public PageResult prepareForm(final ActionContext ac) {
		final ServiceContext sc = ac.getServiceContext();
		final DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID viewItemId = JsonUtil.getUuid(args, "masterEntityId", null);
		if (viewItemId == null) {
			UUID entityId = JsonUtil.getUuid(args, "entityId");
			viewItemId = ViewItemFieldHome.getDao().getItem(dc, entityId).getViewItemId();
		}
		// The unit of the view item, not of the field itself, decides which fields are offered.
		UUID unitId = ViewItemHome.getDao().getItem(dc, viewItemId).getUnitId();
		JSONArray fields = ViewItemHome.getService().getFieldComboBoxJson(sc, unitId);
		PageResult result = super.prepareForm(ac);
		result.putClientValue("fields", fields);
		return result;
	}

}
