/*
 * Declares one lookup beyond the inherited entity operations, which returns the script strings
 * linked to a report id as an array.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.model.ReportScriptModel;

import java.util.UUID;

public interface ReportScriptService extends EntityService<ReportScriptModel> {

	String[] getReportScripts(ServiceContext ctx, UUID reportId);

}
