/*
 * Handles the chart module's client requests. Each handler reads its arguments from the
 * ActionContext, calls the chart, chart parameter, page or business log services and DAOs, and
 * wraps the outcome in a PageResult, DataResult or FileResult. PageResult values go to a page
 * being opened, and DataResult values answer data calls. Two inherited behaviours are changed
 * here. The edit form is given group and value fields for ordinary charts, and the private list
 * page shows only the current user's non-public charts.
 */
package com.melrivex.quicksilver.chart.action.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.action.ChartAction;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.constant.QsEdit;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.page.PageHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图表模块的Action层实现类。
 */
public class ChartActionImpl extends EntityActionImpl<ChartModel> implements
		ChartAction {

	/**
	 * Binds the base class's generic entity handling to the chart unit and ChartModel.
	 */
	public ChartActionImpl() {
		super(ChartHome.UNIT_ID, ChartModel.class);
	}

	/**
	 * Loads the same chart tree as getChartTreeJson, but puts it into the page's client values for
	 * the initial render instead of a data response.
	 */
	public PageResult prepareChartCenter(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();

		JSONArray treeJson = ChartHome.getService().getChartTreeJson(sc);
		return new PageResult().putClientValue("treeJson", treeJson);
	}

	public DataResult getChartTreeJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();

		JSONArray treeJson = ChartHome.getService().getChartTreeJson(sc);
		return new DataResult().put("treeJson", treeJson);
	}

	/**
	 * chartId is required here, so a request without it fails before the chart is loaded.
	 */
	public PageResult prepareShow(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID chartId = JsonUtil.getUuid(args, "chartId");
		ChartModel chart = ChartHome.getDao().getItem(dc, chartId);

		PageResult result = new PageResult();
		result.putClientValue("chartId", chartId);
		result.putClientValue("unitId", chart.getUnitId());
		// Only special charts whose handle type is "Page" send a handlerPage to the client, so the
		// page knows to hand off to that handler; all other charts leave it unset.
		if (chart.isSpecial() && chart.getHandleType().equals("Page")) {
			result.putClientValue("handlerPage", chart.getHandler());
		}

		// Merges the chart's parameter definitions into the same client values, next to chartId
		// and unitId.
		result.putAllClientValue(ChartParameterHome.getService()
				.getParameterJson(sc, chartId));

		// Builds the log detail as text, for example chartName: "Sales", chartId: "<the id>".
		StringBuilder sb = new StringBuilder();
		sb.append("chartName: \"").append(chart.getName()).append("\"");
		sb.append(", chartId: \"").append(chartId).append("\"");
		BusinessLogHome.getService().log(sc, "ViewChart", chart.getUnitId(),
				null, sb.toString());

		return result;
	}

	public DataResult getMenuEditInitData(ActionContext ac) {
		JSONObject args = ac.getArguments();
		DaoContext dc = ac.getDaoContext();

		UUID chartId = JsonUtil.getUuid(args, "chartId");
		ChartModel chart = ChartHome.getDao().getItem(dc, chartId);

		// Only public charts can become menu entries; any other chart throws before a result is
		// built.
		if (!chart.isPublic()) {
			throw new BusinessException("Qs.Chart.CannotAddToMenu");
		}

		DataResult result = new DataResult();
		result.put("FName", chart.getName());
		result.put("FIcon", "quicksilver/image/unit/Chart.png");
		// Points the menu item at the page coded "Qs.Chart.Show". The FArguments string then gives
		// that page the chartId that prepareShow reads, for example {chartId:'<the id>'}.
		result.put("FPageId", PageHome.getDao().getItem(dc, "Qs.Chart.Show")
				.getId());
		result.put("FArguments", "{chartId:'" + chartId + "'}");

		return result;
	}
	
	public DataResult getGroupAndValueFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		// sql is optional and passed on as null when absent, so the service works from the unit
		// alone.
		String sql = JsonUtil.getString(args, "sql", null);
		
		JSONObject info = ChartHome.getService().getGroupAndValueFields(sc, unitId, sql);
		return new DataResult().putAll(info);
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		
		// entityId is absent when creating a new chart, and then no chart is loaded.
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		ChartModel chart = (entityId == null ? null : ChartHome.getDao().getItem(dc, entityId));

		PageResult result = super.prepareForm(ac);
		// New charts and charts with the special edit id keep the base form unchanged. Only
		// ordinary charts get the group and value fields worked out from their stored unit and
		// SQL.
		if (chart == null || QsEdit.CHART_SPECIAL.equals(chart.getEditId())) {
			return result;
		}
		
		UUID unitId = chart.getUnitId();
		String sql = chart.getSql();
		result.putAllClientValue(ChartHome.getService().getGroupAndValueFields(sc, unitId, sql));
		
		return result;
	}

	public DataResult getChartData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID chartId = JsonUtil.getUuid(args, "chartId");
		ChartModel chart = ChartHome.getDao().getItem(dc, chartId);
		String displayType = JsonUtil.getString(args, "displayType", null);
		// If the request has no querySchemaId, the chart's own stored schema id is used instead.
		UUID schemaId = JsonUtil.getUuid(args, "querySchemaId", chart.getQuerySchemaId());
		JSONObject paramJson = JsonUtil.getJsonObject(args, "parameters", null);

		// Turns the optional parameters JSON into a Record that matches this chart's parameter
		// definitions before the data query runs.
		Record parameters = ChartReportUtil.getParameterRecord(sc,
				ChartHome.UNIT_ID, chartId, paramJson);

		JSONObject data = ChartHome.getService().getChartData(sc, chartId,
				displayType, schemaId, parameters);
		return new DataResult().putAll(data);
	}

	public PageResult prepareRoleConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// The role id is read from masterEntityId, because this page is opened beneath a role
		// record.
		UUID roleId = JsonUtil.getUuid(args, "masterEntityId");
		JSONArray treeJson = ChartHome.getService().getRoleChartConfigJson(sc,
				roleId);

		PageResult result = new PageResult();
		result.putClientValue("roleId", roleId);
		result.putClientValue("treeJson", treeJson);

		return result;
	}

	/**
	 * Replaces the role's chart assignments with the given ids and returns null, so the caller
	 * gets no data payload.
	 */
	public DataResult setRoleCharts(ActionContext ac) { 
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID roleId = JsonUtil.getUuid(args, "roleId");
		UUID[] chartIds = JsonUtil.getUuidArray(args, "chartIds");

		ChartHome.getService().setRoleCharts(sc, roleId, chartIds);
		return null;
	}

	public FileResult exportSql(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// When exportAll is false, chartId picks the chart to export; when exportAll is true,
		// chartId may be left out.
		boolean exportAll = JsonUtil.getBoolean(args, "exportAll", false);
		UUID chartId = JsonUtil.getUuid(args, "chartId", null);
		
		String sql = ChartHome.getService().getSqlText(sc, exportAll, chartId);
		// The generated SQL text is returned as a download named Chart.sql.
		return new FileResult("Chart.sql", sql);
	}

	/**
	 * Passes the chart id array from the request straight to the service and returns no data.
	 */
	public DataResult savePrivateChartIndex(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID[] chartIds = JsonUtil.getUuidArray(args, "chartIds");
		ChartHome.getService().savePrivateChartIndex(sc, chartIds);

		return null;
	}

	@Override
	protected ParamSql getListWhere(ActionContext ac) {
		// The private list page shows only charts with FPublic = 0 that belong to the current
		// user; every other page code uses the base list condition.
		if (ac.getPageCode().equals("Qs.Chart.PrivateList")) {
			return new ParamSql("FPublic = 0 and FUserId = ?",
					ac.getUserId());
		}
		return super.getListWhere(ac);
	}
}
