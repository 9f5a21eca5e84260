/*
 * Looks up workflow definitions by code through the fetch target that UnitHome's DAO gives for the
 * workflow unit. optItem returns the bare query result. getItem wraps it, caches hits in the
 * wf_workflow region by language and code, and raises an error when no row matches.
 */
package com.melrivex.quicksilver.wfdefinition.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.dao.WorkflowDao;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

public class WorkflowDaoImpl extends EntityDaoImpl<WorkflowModel> implements WorkflowDao {

  public WorkflowDaoImpl() {
    super(WorkflowHome.UNIT_ID, WorkflowModel.class);
  }

  @Override
  @CacheResult(region = "wf_workflow", key = "item/<0.getLanguage()>/<1>")
  public WorkflowModel getItem(DaoContext dc, String code) {
    WorkflowModel model = this.optItem(dc, code);
    if (model == null) {
      // The unit's display name is fetched only to fill Qs.Entity.NotExistByCode together with the
      // missing code.
      String unitName = UnitHome.getDao().getItem(dc, WorkflowHome.UNIT_ID).getName();
      throw new SystemException("Qs.Entity.NotExistByCode", unitName, code);
    }
    return model;
  }

  @Override
  public WorkflowModel optItem(DaoContext dc, String code) {
    String target = UnitHome.getDao().getFetchTarget(dc, WorkflowHome.UNIT_ID);
    String sql = "select * from " + target + " where FCode = ?";
    return getExecutor().getObject(WorkflowModel.class, sql, code);
  }

}
