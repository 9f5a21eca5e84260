/*
 * Service contract for the monitoring screens: performance list data by category, cache list and
 * tree JSON, clearing the cache, and Excel export models for the performance and cache views.
 */
package com.melrivex.quicksilver.monitor.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ExcelExportModel;

import org.json.JSONArray;

public interface MonitorService extends BaseService {
    JSONArray getPerformanceListDataJson(ServiceContext sc, String category);

    JSONArray getCacheListDataJson(ServiceContext sc);

    JSONArray getCacheTreeJson(ServiceContext sc);

    void clearCache(ServiceContext sc);

    ExcelExportModel[] getPerfrmanceExcelExportModels(ServiceContext sc);

    ExcelExportModel getCacheExcelExportModel(ServiceContext sc);
}
