/*
 * Handles export requests by reading arguments from the action context and delegating to the
 * export service. prepareSqlExport and exportTables reject any user other than the administrator
 * before doing work. The SQL page starts on the "default" data source and offers every data source
 * id from the transaction provider. getTableListData then loads the tables of whichever data
 * source id it is given. Results come back as client values, a data result, or named files.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.action.ExportAction;
import com.melrivex.quicksilver.layout.model.HtmlCellModel;
import com.melrivex.quicksilver.user.UserHome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Export
 *
 */

public class ExportActionImpl extends BaseActionImpl implements ExportAction {

	@Override
	public PageResult prepareSqlExport(ActionContext ac) {
		// Compared with equals on the constant, so a null user id also fails the check and raises
		// the business exception.
		if (!UserHome.ADMINISTRATOR.equals(ac.getUserId())) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		ServiceContext sc = ac.getServiceContext();
		String[] dataSources = TransactionHome.getTransactionProvider().getDataSourceIds();
		// The initial table list is always for "default", matching the preselected dataSourceId
		// sent to the client.
		JSONArray tablesJson = ExportHome.getService().getTablesJson(sc, "default");
		PageResult result = new PageResult();
		result.putClientValue("dataSourceId", "default");
		result.putClientValue("dataSources", dataSources);
		result.putClientValue("tableListData", tablesJson);
		return result;
	}

	@Override
	public DataResult getTableListData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		String dataSourceId = JsonUtil.getString(args, "dataSourceId");
		JSONArray tablesJson = ExportHome.getService().getTablesJson(sc, dataSourceId);
		return new DataResult().put("tableListData", tablesJson);
	}

	@Override
	public FileResult exportTables(ActionContext ac) {
		if (!UserHome.ADMINISTRATOR.equals(ac.getUserId())) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		String dataSourceId = JsonUtil.getString(args, "dataSourceId");
		String[] tableNames = JsonUtil.getStringArray(args, "tableNames");
		// The service builds one SQL text for all named tables, returned as the file Export.sql.
		String content = ExportHome.getService().getTableDataSql(sc, dataSourceId, tableNames);
		return new FileResult("Export.sql", content);
	}

	@Override
	public FileResult exportHtmlTable(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// The cells arrive as a JSON array and are bound to HtmlCellModel objects; the cast relies
		// on getObjectArray producing that array type.
		HtmlCellModel[] cells = (HtmlCellModel[]) JsonUtil.getObjectArray(args, "cells", HtmlCellModel.class);
		byte[] content = ExportHome.getService().getHtmlTableExcelBytes(sc, cells);
		// The service renders the cells into Excel bytes, returned as Grid.xlsx.
		return new FileResult("Grid.xlsx", content);
	}
}
