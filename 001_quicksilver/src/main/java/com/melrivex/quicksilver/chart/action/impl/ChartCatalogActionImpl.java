/*
 * Handles chart catalog requests on top of the generic tree entity handling. Its extra handler
 * loads the catalog dropdown data from the catalog service and returns it to the client under the
 * key "data".
 */
package com.melrivex.quicksilver.chart.action.impl;

import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartCatalogHome;
import com.melrivex.quicksilver.chart.action.ChartCatalogAction;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;

import org.json.JSONArray;

/**
 * 图表分类模块的Action层实现类。
 */
public class ChartCatalogActionImpl extends
		TreeEntityActionImpl<ChartCatalogModel> implements ChartCatalogAction {

	/**
	 * Binds the inherited tree handling to the chart catalog unit and ChartCatalogModel.
	 */
	public ChartCatalogActionImpl() {
		super(ChartCatalogHome.UNIT_ID, ChartCatalogModel.class);
	}

	/**
	 * Takes no arguments; the service builds the dropdown entries from the service context alone.
	 */
	public DataResult getDropdownJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();

		JSONArray data = ChartCatalogHome.getService().getDropdownJson(sc);
		return new DataResult().put("data", data);
	}

}
