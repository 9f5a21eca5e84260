/*
 * Stores report solution records and clears the whole qs_reportsolution cache region after each
 * create, update and delete. Each override lets the base service do the write first, so the region
 * is cleared only when that write returns normally.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.ReportSolutionHome;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;
import com.melrivex.quicksilver.report.service.ReportSolutionService;

import java.util.UUID;

/**
 * Report solution Service
 *
 */
public class ReportSolutionServiceImpl extends EntityServiceImpl<ReportSolutionModel> implements
    ReportSolutionService {

  public ReportSolutionServiceImpl() {
    super(ReportSolutionHome.UNIT_ID, ReportSolutionModel.class);
  }

  @Override
  public UUID create(ServiceContext sc, ReportSolutionModel entity) {
    UUID id = super.create(sc, entity);
    CacheHome.getCache("qs_reportsolution").clear();
    return id;
  }

  @Override
  public void delete(ServiceContext sc, UUID entityId) {
    super.delete(sc, entityId);
    CacheHome.getCache("qs_reportsolution").clear();
  }

  @Override
  public void update(ServiceContext sc, UUID entityId, ReportSolutionModel entity) {
    super.update(sc, entityId, entity);
    CacheHome.getCache("qs_reportsolution").clear();
  }

}
