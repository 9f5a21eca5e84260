/*
 * Adds no methods, so report solutions use only the inherited entity operations.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

public interface ReportSolutionService extends EntityService<ReportSolutionModel> {

}
