/*
 * Declares export operations: Excel output as a file, a generated workbook or bytes, built from
 * records, export models or HTML cells, plus SQL text for data sets and for the tables of a data
 * source. Every method takes the service context first.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ExcelExportModel;
import com.melrivex.quicksilver.layout.model.HtmlCellModel;
import com.melrivex.quicksilver.layout.type.GeneratedExcel;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;

public interface ExportService extends BaseService {
	/**
	 * Without fieldNames, the fields of the given list are exported.
	 */
	File getExcelFile(ServiceContext sc, UUID listId, Iterable<? extends Record> data);

	/**
	 * Here the caller picks the unit and its field names instead of taking the fields of a list.
	 */
	File getExcelFile(ServiceContext sc, UUID unitId, String[] fieldNames, Iterable<? extends Record> records);

	GeneratedExcel generateExcel(ServiceContext sc, ExcelExportModel... models);

	byte[] getExcelBytes(ServiceContext sc, ExcelExportModel... models);

	byte[] getHtmlTableExcelBytes(ServiceContext sc, HtmlCellModel[] cells);

	/**
	 * Overloads name the target by unit id, or by table name with an optional data source.
	 */
	String getSqlText(ServiceContext sc, UUID unitId, DataSet<?> dataSet);

	String getSqlText(ServiceContext sc, String tableName, DataSet<?> dataSet);

	String getSqlText(ServiceContext sc, String dsName, String tableName, DataSet<?> data);

	JSONArray getTablesJson(ServiceContext sc, String dataSourceId);

	/**
	 * Covers several tables of one data source name in a single call.
	 */
	String getTableDataSql(ServiceContext sc, String dsName, String[] tableNames);
}
