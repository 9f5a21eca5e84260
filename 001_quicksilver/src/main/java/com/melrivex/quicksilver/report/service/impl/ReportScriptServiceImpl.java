/*
 * Keeps the ordered list of script paths attached to each report and caches it per report in
 * region qs_reportscript. Writes hook into the base service's doCreate, doUpdate and doDelete
 * steps. Each clears that whole region after the base step returns, so the next getReportScripts
 * call reloads from the database.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.ReportScriptHome;
import com.melrivex.quicksilver.report.model.ReportScriptModel;
import com.melrivex.quicksilver.report.service.ReportScriptService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Report script Service
 *
 */
public class ReportScriptServiceImpl extends EntityServiceImpl<ReportScriptModel> implements
    ReportScriptService {

  public ReportScriptServiceImpl() {
    super(ReportScriptHome.UNIT_ID, ReportScriptModel.class);
  }

  /**
   * Returns only the paths of the report's script rows, ordered by FIndex. The report id is bound
   * to the where clause's single placeholder.
   */
  @Override
  @CacheResult(region = "qs_reportscript", key = "reportScripts/<1>")
  public String[] getReportScripts(ServiceContext sc, UUID reportId) {
    DaoContext dc = sc.getDaoContext();
    String where = "FReportId = ?";
    String[] order = new String[] {"FIndex"};
    List<String> scripts = new ArrayList<String>();
    for (ReportScriptModel script : ReportScriptHome.getDao().getItems(dc, null, where, order, reportId)) {
      scripts.add(script.getPath());
    }
    return ArrayUtil.toStringArray(scripts);
  }

  @Override
  protected UUID doCreate(ServiceContext sc, ReportScriptModel entity) {
    UUID id = super.doCreate(sc, entity);
    CacheHome.getCache("qs_reportscript").clear();
    return id;
  }

  @Override
  protected void doUpdate(ServiceContext sc, UUID entityId, ReportScriptModel entity) {
    super.doUpdate(sc, entityId, entity);
    CacheHome.getCache("qs_reportscript").clear();
  }

  @Override
  protected void doDelete(ServiceContext sc, UUID entityId) {
    super.doDelete(sc, entityId);
    CacheHome.getCache("qs_reportscript").clear();
  }

}
