/*
 * Handles the monitor screens by passing each request's service context to the monitor service.
 * Each method gets its data there and wraps it for the client. The performance and cache pages
 * check a global privilege when they are prepared. List calls return JSON arrays under "data".
 * Exports turn export models from the monitor service into workbook bytes through the export
 * service and return them under fixed file names.
 */
package com.melrivex.quicksilver.monitor.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.model.ExcelExportModel;
import com.melrivex.quicksilver.monitor.MonitorHome;
import com.melrivex.quicksilver.monitor.action.MonitorAction;
import com.melrivex.quicksilver.privilege.Privilege;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorActionImpl extends BaseActionImpl implements MonitorAction {

	@Override
	public DataResult clearCache(ActionContext ac) {
		MonitorHome.getService().clearCache(ac.getServiceContext());
		// Clearing is the whole effect, so no payload is built for the response.
		return null;
	}

	@Override
	public DataResult getCacheListDataJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONArray data = MonitorHome.getService().getCacheListDataJson(sc);
		return new DataResult().put("data", data);
	}

	@Override
	public DataResult getPerformanceListDataJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Without a "type" argument the list is for "dao"; a request with type "service" passes
		// that value to the monitor service unchanged.
		String type = JsonUtil.getString(args, "type", "dao");
		JSONArray data = MonitorHome.getService().getPerformanceListDataJson(sc, type);
		return new DataResult().put("data", data);
	}

	@Override
	public FileResult exportPerformance(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		// The performance export can hold several models, one workbook with multiple sheets, while
		// the cache export below passes a single model.
		ExcelExportModel[] models = MonitorHome.getService().getPerfrmanceExcelExportModels(sc);
		byte[] content = ExportHome.getService().getExcelBytes(sc, models);
		return new FileResult("Performance.xlsx", content);
	}

	@Override
	public FileResult exportCache(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		ExcelExportModel model = MonitorHome.getService().getCacheExcelExportModel(sc);
		byte[] content = ExportHome.getService().getExcelBytes(sc, model);
		return new FileResult("Cache.xlsx", content);
	}

	@Override
	public PageResult prepareCache(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		// The privilege check is the only work done here; the page gets no client values.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.CACHE_MANAGE);
		return null;
	}

	@Override
	public PageResult preparePerformance(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.PERFORMANCE_MONITOR);
		PageResult result = new PageResult();
		// Tells the page whether clustering is on, so the client can decide whether to show node
		// views.
		result.putClientValue("isClusterEnabled", Cluster.isEnabled());
		return result;
	}

	@Override
	public PageResult prepareCacheTree(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONArray json = MonitorHome.getService().getCacheTreeJson(sc);
		// The cache tree JSON reaches the page as the client value "treeJson" rather than through
		// a data call.
		return new PageResult().putClientValue("treeJson", json);
	}
}
