/*
 * Adds a dropdown data request to the tree handling inherited for report catalogs. The data comes
 * from the service held in ReportCatalogHome.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.ReportCatalogHome;
import com.melrivex.quicksilver.report.action.ReportCatalogAction;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;

import org.json.JSONArray;

public class ReportCatalogActionImpl extends TreeEntityActionImpl<ReportCatalogModel> implements ReportCatalogAction {
	
	public ReportCatalogActionImpl() {
		super(ReportCatalogHome.UNIT_ID, ReportCatalogModel.class);
	}

	@Override
	public DataResult getDropdownJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONArray data = ReportCatalogHome.getService().getDropdownJson(sc);
		return new DataResult().put("data", data);
	}
}
