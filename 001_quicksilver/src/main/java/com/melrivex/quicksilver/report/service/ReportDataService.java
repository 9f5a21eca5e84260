/*
 * Adds no methods, so report data uses only the inherited entity operations.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.report.model.ReportDataModel;

public interface ReportDataService extends EntityService<ReportDataModel> {

}
