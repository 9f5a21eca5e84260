/*
 * Declares parameter lookups that return JSON: the tree fields found by unit id, and the parameter
 * settings for one report.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.model.ReportParameterModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ReportParameterService extends EntityService<ReportParameterModel> {

	/**
	 * Looked up by unit id, while getParameterJson takes one report id.
	 */
	JSONArray getTreeFieldsJson(ServiceContext sc, UUID unitId);

	/**
	 * Returns a single JSON object for the report, unlike the array that the tree field lookup
	 * gives.
	 */
	JSONObject getParameterJson(ServiceContext sc, UUID reportId);

}
