/*
 * Serves report requests. Each handler reads its arguments from the ActionContext JSON and calls
 * report, parameter, script, page or log services and DAOs through their static homes. It then
 * returns a page, data or file result. prepareShow builds the full report page from the report
 * record, default and declared parameters, and scripts, then writes a ViewReport business log
 * entry. Every home used here must be wired before a handler runs.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.ReportScriptHome;
import com.melrivex.quicksilver.report.action.ReportAction;
import com.melrivex.quicksilver.report.model.ReportModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActionImpl extends EntityActionImpl<ReportModel> implements ReportAction {
	
	public ReportActionImpl() {
		// Binds the inherited entity handling to the report unit id and model class.
		super(ReportHome.UNIT_ID, ReportModel.class);
	}
	
	@Override
	public PageResult prepareRoleConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// The role id arrives under the key masterEntityId, whereas setRoleReports reads the same
		// id as roleId.
		UUID roleId = JsonUtil.getUuid(args, "masterEntityId");
		JSONArray treeJson = ReportHome.getService().getRoleReportConfigJson(sc, roleId);
		PageResult result = new PageResult();
		result.putClientValue("roleId", roleId);
		result.putClientValue("treeJson", treeJson);
		return result;
	}
	
	@Override
	public DataResult setRoleReports(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID roleId = JsonUtil.getUuid(args, "roleId");
		UUID[] reportIds = JsonUtil.getUuidArray(args, "reportIds");
		ReportHome.getService().setRoleReports(sc, roleId, reportIds);
		// Returns no payload once the service has stored the role's reports.
		return null;
	}
	
	@Override
	public FileResult exportSql(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// exportAll defaults to false and reportId to null when absent; the service uses both to
		// build the SQL text.
		boolean exportAll = JsonUtil.getBoolean(args, "exportAll", false);
		UUID reportId = JsonUtil.getUuid(args, "reportId", null);
		String sql = ReportHome.getService().getSqlText(sc, exportAll, reportId);
		// The SQL comes back as a file named Report.sql, whatever scope was exported.
		return new FileResult("Report.sql", sql);
	}

	@Override
	public PageResult prepareReportCenter(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		// The report tree goes to the client, while the solution script file path is kept as a
		// server value.
		result.putClientValue("treeJson", ReportHome.getService().getReportTreeJson(sc));
		result.putServerValue("solutionScriptFile", QsParameter.getReportSolutionScriptFile());
		return result;
	}

	@Override
	public DataResult getDefinitionJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID reportId = JsonUtil.getUuid(args, "reportId");

		DataResult result = new DataResult();
		ReportModel report = ReportHome.getDao().getItem(dc, reportId);
		result.put("reportId", reportId);
		result.put("templateFile", report.getTemplateFile());
		result.put("isAutoQuery", report.isAutoQuery());
		// Merges the keys of the parameter JSON into the same result, beside reportId,
		// templateFile and isAutoQuery.
		result.putAll(ReportParameterHome.getService().getParameterJson(sc, reportId));
		return result;
	}

	@Override
	public PageResult prepareShow(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID reportId = JsonUtil.getUuid(args, "reportId");
		PageResult result = new PageResult();
		ReportModel report = ReportHome.getDao().getItem(dc, reportId);
		// Default parameter values come from ChartReportUtil, keyed by the report unit id and this
		// report's id.
		JSONObject defaultParam = ChartReportUtil.getDefaultParameterJson(sc, ReportHome.UNIT_ID, reportId);
		result.putServerValue("solutionScriptFile", QsParameter.getReportSolutionScriptFile());
		result.putClientValue("reportId", reportId);
		result.putClientValue("templateFile", report.getTemplateFile());
		result.putClientValue("isAutoQuery", report.isAutoQuery());
		result.putClientValue("defaultParameters", defaultParam);
		result.putClientValue("isHtml", report.isHtml());
		// Declared parameters join the client values, and the report's scripts are attached to the
		// page.
		result.putAllClientValue(ReportParameterHome.getService().getParameterJson(sc, reportId));
		result.setScripts(ReportScriptHome.getService().getReportScripts(sc, reportId));
		StringBuilder sb = new StringBuilder();
		// The log detail is built by hand. A report named Sales gives reportName: "Sales",
		// reportId: "<id>", with the name inserted as stored.
		sb.append("reportName: \"").append(report.getName()).append("\"");
		sb.append(", reportId: \"").append(reportId).append("\"");
		// Logging happens only after every lookup above has succeeded, so a failed lookup leaves
		// no ViewReport entry.
		BusinessLogHome.getService().log(sc, "ViewReport", null, null, sb.toString());
		return result;
	}

	@Override
	public DataResult getMenuEditInitData(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID reportId = JsonUtil.getUuid(args, "reportId");
		ReportModel report = ReportHome.getDao().getItem(dc, reportId);
		DataResult result = new DataResult();
		// Prefills a menu entry that opens this report: its name, a fixed report icon, and the id
		// of the page with code Qs.Report.Show.
		result.put("FName", report.getName());
		result.put("FIcon", "quicksilver/image/unit/Report.png");
		result.put("FPageId", PageHome.getDao().getItem(dc, "Qs.Report.Show").getId());
		// The arguments are a JSON-like string with the id in single quotes, e.g.
		// {reportId:'<id>'}, matching the reportId key that prepareShow reads.
		result.put("FArguments", "{reportId:'" + reportId + "'}");
		return result;
	}

	@Override
	public PageResult prepareHtmlReport(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID reportId = JsonUtil.getUuid(args, "reportId");
		// parameters is read as a JSON object and passed whole to the service, which renders the
		// report to HTML.
		JSONObject parameters = JsonUtil.getJsonObject(args, "parameters");
		String html = ReportHome.getService().processHtmlReport(sc, reportId, parameters);
		return new PageResult().setHtml(html);
	}

}
