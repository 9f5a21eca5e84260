/*
 * Handles chart parameter requests on top of the generic entity handling. Its extra handler takes
 * a unit id from the request, asks the parameter service for that unit's tree fields and returns
 * them as JSON under "fields", for use when a tree-type parameter is set up.
 */
package com.melrivex.quicksilver.chart.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.action.ChartParameterAction;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 图表参数模块的Action层实现类。
 */
public class ChartParameterActionImpl extends
		EntityActionImpl<ChartParameterModel> implements ChartParameterAction {

	public ChartParameterActionImpl() {
		super(ChartParameterHome.UNIT_ID, ChartParameterModel.class);
	}

	/**
	 * unitId is required and names the unit whose tree-type fields are listed for the parameter
	 * form.
	 */
	public DataResult getTreeFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		UUID unitId = JsonUtil.getUuid(ac.getArguments(), "unitId");

		JSONArray fields = ChartParameterHome.getService().getTreeFieldsJson(sc,
				unitId);
		return new DataResult().put("fields", fields);
	}
}
