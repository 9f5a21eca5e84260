/*
 * Serves list colour entity pages, whose forms carry a query condition. prepareForm settles the
 * unit, either from masterEntityId or from the stored list colour, then sends the condition JSON
 * for that unit and the entity's condition id, if any.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ListColorHome;
import com.melrivex.quicksilver.layout.action.ListColorAction;
import com.melrivex.quicksilver.layout.model.ListColorModel;
import com.melrivex.quicksilver.query.ConditionHome;

import java.util.UUID;

import org.json.JSONObject;

/**
 * List Color
 *
 */

public class ListColorActionImpl extends EntityActionImpl<ListColorModel> implements ListColorAction {

	public ListColorActionImpl() {
		super(ListColorHome.UNIT_ID, ListColorModel.class);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = sc.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		// When no master id is passed, the unit comes from the stored entity, so entityId must
		// identify an existing record.
		if (unitId == null) {
			unitId = ListColorHome.getDao().getItem(dc, entityId).getUnitId();
		}
		PageResult result = super.prepareForm(ac);
		UUID conditionId = null;
		// Only an existing entity has a condition id; otherwise null is passed and the service
		// builds condition JSON for the unit alone.
		if (entityId != null) {
			ListColorModel entity = ListColorHome.getService().getItem(sc, entityId);
			conditionId = entity.getConditionId();
		}
		result.putClientValue("condition", ConditionHome.getService().getJson(sc, unitId, conditionId));
		return result;
	}
}
