/*
 * Tree service for report catalogs. getDropdownJson lists every catalog below the root as
 * value/text/level objects.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.ReportCatalogHome;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;
import com.melrivex.quicksilver.report.service.ReportCatalogService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCatalogServiceImpl extends TreeEntityServiceImpl<ReportCatalogModel> implements ReportCatalogService {
	public ReportCatalogServiceImpl() {
		super(ReportCatalogHome.UNIT_ID, ReportCatalogModel.class);
	}	

	@Override
	public JSONArray getDropdownJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Only the id, name and tree-level columns are loaded, the three values each dropdown item
		// needs.
		String[] select = new String[] { "FId", "FName", "FTreeLevel" };
		String where = "FTreeLevel > 0";	// skip the root item, which has level 0
		// Ordering by tree serial returns the rows in the stored tree sequence, and the level is
		// passed through so order and depth together describe the tree.
		String[] order = new String[] { "FTreeSerial" };
		for (ReportCatalogModel catalog : ReportCatalogHome.getDao().getItems(dc, select, where, order)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", catalog.getId());
			JsonUtil.put(item, "text", catalog.getName());
			JsonUtil.put(item, "level", catalog.getTreeLevel());
			json.put(item);
		}
		return json;
	}
}
