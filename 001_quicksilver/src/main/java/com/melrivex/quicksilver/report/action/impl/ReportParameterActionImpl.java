/*
 * Adds a tree-field lookup to the generic entity handling for report parameters, passing the work
 * to the service in ReportParameterHome.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.action.ReportParameterAction;
import com.melrivex.quicksilver.report.model.ReportParameterModel;

import java.util.UUID;

import org.json.JSONArray;

public class ReportParameterActionImpl extends EntityActionImpl<ReportParameterModel> implements ReportParameterAction {
	
	public ReportParameterActionImpl() {
		// Binds the inherited handling to the report parameter unit and model class.
		super(ReportParameterHome.UNIT_ID, ReportParameterModel.class);
	}

	@Override
	public DataResult getTreeFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		UUID unitId = JsonUtil.getUuid(ac.getArguments(), "unitId");
		JSONArray fields = ReportParameterHome.getService().getTreeFieldsJson(sc, unitId);
		return new DataResult().put("fields", fields);
	}

}
