package com.melrivex.quicksilver.report.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.model.ReportDataModel;
import com.melrivex.quicksilver.report.model.ReportModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ReportService extends EntityService<ReportModel> {

	void initialize(ServiceContext ctx);

	JSONArray getRoleReportConfigJson(ServiceContext ctx, UUID roleId);

	void setRoleReports(ServiceContext ctx, UUID roleId, UUID[] reportIds);

	JSONArray getReportTreeJson(ServiceContext ctx);

	/**
	 * Takes the report id plus its parameter values as a raw Record, and returns nothing.
	 */
	void checkPrivilege(ServiceContext sc, UUID reportId, Record parameters);

	String getSqlText(ServiceContext sc, boolean exportAll, UUID reportId);

	String processHtmlReport(ServiceContext ctx, UUID reportId, JSONObject jsonParameters);

	Map<String, Object> getHtmlReportData(ServiceContext sc, PlaceHolderContext phc, List<ReportDataModel> configList);

	/**
	 * Takes the same PlaceHolderContext and a Map<String, Object> of the type getHtmlReportData
	 * returns, plus the template file name.
	 */
	String getHtmlReportContent(ServiceContext sc, PlaceHolderContext phc, Map<String, Object> data,
			String templateFile);

}
