/*
 * Declares catalog tree operations. It overrides the inherited sorter JSON method and adds a
 * dropdown JSON list, and both take only the service context.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.model.ReportCatalogModel;

import org.json.JSONArray;

public interface ReportCatalogService extends TreeEntityService<ReportCatalogModel> {

	@Override
	JSONArray getSorterJson(ServiceContext ctx);

	JSONArray getDropdownJson(ServiceContext ctx);
	
}
