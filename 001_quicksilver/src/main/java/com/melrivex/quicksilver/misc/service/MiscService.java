/*
 * Contract for assorted platform operations, each taking a ServiceContext first. They cover long
 * URL arguments keyed by UUID, SQL run against a named data source, application files, logging,
 * captchas, version text, logo files, database indexes, parameters and CORS settings.
 */
package com.melrivex.quicksilver.misc.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.model.CaptchaModel;
import com.melrivex.quicksilver.misc.model.MemoryFileModel;

import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONArray;
import org.json.JSONObject;

public interface MiscService extends BaseService {
	/**
	 * The returned UUID is the same kind of key that getLongUrlArguments accepts.
	 */
	public UUID putLongUrlArguments(ServiceContext sc, JSONObject params);

	public JSONObject getLongUrlArguments(ServiceContext sc, UUID key);

	public JSONArray getMultiEntityBoxItemListDataJson(ServiceContext sc, UUID unitId, UUID[] itemIds);

	public boolean isOpenViewPage(ServiceContext sc, String unitCode, UUID entityId, boolean forList);

	public JSONObject executeSql(ServiceContext sc, String dataSource, String statements);

	/**
	 * Unlike executeSql, which takes a block of statements, this takes one query together with
	 * pageSize, pageIndex and a showPageCount flag.
	 */
	public JSONObject getSqlResultListJson(ServiceContext sc, String dataSource, String sql, int pageSize, int pageIndex,
			boolean showPageCount);

	/**
	 * Builds INSERT statements for the rows that sql returns on dataSource, addressed to the table
	 * named after FROM in sql, as one String.
	 */
	public String getInsertStatementsForResultSet(ServiceContext sc, String dataSource, String sql);

	public JSONArray getApplicationFileListData(ServiceContext sc, String base, String path);

	/**
	 * The listing, upload, package upload, download and delete methods all take the same base and
	 * path pair, so all five address application files the same way.
	 */
	public void uploadApplicationFile(ServiceContext sc, String base, String path, FileItem fileItem);

	public void uploadApplicationFilePackage(ServiceContext sc, String base, String path, FileItem fileItem);

	/**
	 * Download and delete take several file names under one base and path in a single call.
	 */
	public FileResult getApplicationFileDownloadResult(ServiceContext sc, String base, String path,
			String[] fileNames);

	public void deleteApplicationFile(ServiceContext sc, String base, String path, String[] fileNames);

	public void writeLog(ServiceContext sc, String level, String message);

	public CaptchaModel getCaptcha(ServiceContext sc);

	public String getModuleVersionText(ServiceContext sc);

	public MemoryFileModel getLogoMemoryFile(ServiceContext sc, String fileName);

	// 数据库索引维护
	public JSONArray getDatabaseIndexes(ServiceContext sc, String dataSourceName);

	/**
	 * Pass the same dataSource to createRecommendedDatabaseIndexes to create these indexes.
	 */
	public JSONArray getRecommendedDatabaseIndexes(ServiceContext sc, String dataSource);

	public void createRecommendedDatabaseIndexes(ServiceContext sc, String dataSource);

	// 参数载入
	public ScriptResult getParamters(ServiceContext sc);

	public JSONObject getCorsConfigJson(ServiceContext sc);

	/**
	 * The mode and the whitelist are passed together in one call, and getCorsConfigJson returns
	 * the configuration as a JSONObject.
	 */
	public void saveCorsConfig(ServiceContext sc, String mode, String[] whiteList);
}
