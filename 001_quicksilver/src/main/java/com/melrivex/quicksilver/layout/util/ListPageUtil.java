/*
 * Resolves list page sizes from request JSON, falling back to a per-user setting and clamping to
 * upper bounds, and wraps a page of records with its page count and index.
 */
package com.melrivex.quicksilver.layout.util;

import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.layout.ListHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPageUtil {
	/**
	 * A pageSize of 0 or absent uses the user's setting; -1 or anything above MAX_ROW_COUNT
	 * becomes MAX_ROW_COUNT.
	 */
	public static int getPageSize(JSONObject args, UUID userId) {
		int pageSize = JsonUtil.getInt(args, "pageSize", 0);
		if (pageSize == 0) {
			pageSize = QsParameter.getListPageSize(userId);
		}
		if (pageSize == -1 || pageSize > ListHome.MAX_ROW_COUNT) {
			pageSize = ListHome.MAX_ROW_COUNT;
		}
		return pageSize;
	}

	public static int getMobilePageSize(JSONObject args, UUID userId) {
		int pageSize = JsonUtil.getInt(args, "pageSize", 0);
		if (pageSize == 0) {
			pageSize = QsParameter.getListPageSize(userId);
		}
		// Unlike getPageSize, any negative value, not only -1, is clamped to MOBILE_MAX_PAGE_SIZE.
		if (pageSize < 0 || pageSize > ListHome.MOBILE_MAX_PAGE_SIZE) {
			pageSize = ListHome.MOBILE_MAX_PAGE_SIZE;
		}
		return pageSize;
	}

	public static JSONObject buildDataJson(PageDataSet<?> pds, JSONArray records) {
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "pageCount", pds.getPageCount());
		JsonUtil.put(json, "pageIndex", pds.getPageIndex());
		JsonUtil.put(json, "records", records);
		return json;
	}
}
