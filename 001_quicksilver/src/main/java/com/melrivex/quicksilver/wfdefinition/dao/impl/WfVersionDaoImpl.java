/*
 * Reads and updates workflow version rows in TwVersion: it numbers new versions, switches which
 * version is active, and finds the active version for a workflow, optionally for one department.
 * getItem and both getActiveItem variants read through the fetch target that UnitHome's DAO
 * returns for this unit, and they cache their results in the wf_version region keyed by the
 * context language. setActive and getNextVersion use TwVersion directly. A department lookup walks
 * up the department tree and falls back to the version that has no department.
 */
package com.melrivex.quicksilver.wfdefinition.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.dao.WfVersionDao;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;

import java.util.Date;
import java.util.UUID;

public class WfVersionDaoImpl extends EntityDaoImpl<WfVersionModel> implements WfVersionDao {

  public WfVersionDaoImpl() {
    super(WfVersionHome.UNIT_ID, WfVersionModel.class);
  }

  @Override
  public int getNextVersion(DaoContext dc, UUID workflowId) {
    String sql = "select max(FVersion) from TwVersion where FWorkflowId = ?";
    return getExecutor().getInt(sql, workflowId) + 1;
  }

  @Override
  public void setActive(DaoContext dc, UUID versionId) {
    Executor exec = getExecutor();
    // getItem throws when the id is unknown, so nothing is updated for a missing version.
    WfVersionModel version = getItem(dc, versionId);
    UUID workflowId = version.getWorkflowId();
    UUID departmentId = version.getDepartmentId();
    String sql;
    // expire the version currently active for the same workflow and department
    if (departmentId == null) {
      sql = "update TwVersion set FStatus=? where FWorkflowId=? and FDepartmentId is null and FStatus=?";
      exec.execute(sql, "Expired", workflowId, "Active");
    } else {
      sql = "update TwVersion set FStatus=? where FWorkflowId=? and FDepartmentId=? and FStatus=?";
      exec.execute(sql, "Expired", workflowId, departmentId, "Active");
    }
    // This must run after the expiry step: if it ran first, the chosen version would itself match
    // FStatus='Active' and be set back to Expired.
    sql = "update TwVersion set FStatus = ?, FReleaseTime = ? where FId = ?";
    exec.execute(sql, "Active", new Date(), versionId);
  }

  @Override
  @CacheResult(region = "wf_version", key = "item/<0.getLanguage()>/<1>")
  public WfVersionModel getActiveItem(DaoContext dc, UUID workflowId) {
    String target = UnitHome.getDao().getFetchTarget(dc, WfVersionHome.UNIT_ID);
    // Only the version without a department counts here, and a missing one raises
    // Wf.Workflow.NoDefaultActiveVersion instead of returning null.
    String sql = "select * from " + target + " where FWorkflowId=? and FDepartmentId is null and FStatus=?";
    Object[] args = new Object[] { workflowId, "Active" };
    WfVersionModel item = getExecutor().getObject(WfVersionModel.class, sql, args);
    if (item == null) {
      throw new BusinessException("Wf.Workflow.NoDefaultActiveVersion");
    }
    return item;
  }

  @Override
  @CacheResult(region = "wf_version", key = "item/<0.getLanguage()>/<1>/<2>")
  public WfVersionModel getActiveItem(DaoContext dc, UUID workflowId, UUID departmentId) {
    // A null department goes to the default-version lookup, which has its own error for a missing
    // version.
    if (departmentId == null) {
      return getActiveItem(dc, workflowId);
    }
    String target = UnitHome.getDao().getFetchTarget(dc, WfVersionHome.UNIT_ID);
    // Ordering by FTreeLevel descending with limit 1 keeps the deepest match. For example, if the
    // department at level 3 and its parent at level 2 both have active versions, the level 3
    // version wins.
    String sql;
    // active version of the department or its nearest ancestor
    sql = " select V.* from " + target + " V inner join TsDepartment D on D.FId = V.FDepartmentId "
        + "where V.FWorkflowId = ? and V.FStatus=? "
        + "  and (D.FId=? or D.FId in (select FAncestorId from TsDepartmentAd where FDescendantId=?)) "
        + "order by D.FTreeLevel desc limit 1";
    Executor exec = getExecutor();
    // departmentId appears twice because the query has two placeholders: one for the department
    // itself and one for the descendant filter on the ancestor table.
    Object[] args = new Object[] { workflowId, "Active", departmentId, departmentId };
    WfVersionModel item = exec.getObject(WfVersionModel.class, sql, args);
    if (item == null) {
      // fall back to the version without a department
      sql = "select * from " + target + " where FWorkflowId=? and FDepartmentId is null and FStatus=?";
      item = exec.getObject(WfVersionModel.class, sql, workflowId, "Active");
      if (item == null) {
        // The department name is loaded only to fill the error message, and only after both
        // queries have found nothing.
        String departmentName = DepartmentHome.getDao().getItem(dc, departmentId).getName();
        throw new BusinessException("Wf.Workflow.NoDepartmentAndDefaultActiveVersion", departmentName);
      }
    }
    return item;
  }

  @Override
  @CacheResult(region = "wf_version", key = "item/<0.getLanguage()>/<1>")
  public WfVersionModel getItem(DaoContext dc, UUID versionId) {
    String target = UnitHome.getDao().getFetchTarget(dc, WfVersionHome.UNIT_ID);
    String sql = "select * from " + target + " where FId = ?";
    WfVersionModel item = getExecutor().getObject(WfVersionModel.class, sql, versionId);
    if (item == null) {
      // A missing version raises Wf.Version.NotExist with the id instead of returning null.
      throw new BusinessException("Wf.Version.NotExist", versionId);
    }
    return item;
  }
  
  @Override
  public DataSet<WfVersionModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
    // Returns every version of each workflow that has at least one version row in the given unit,
    // including that workflow's rows under other units. The rows are sorted by workflow code, then
    // by version number, and they are read from TwVersion rather than the fetch target.
    String sql = " select v.* from TwVersion v "
        + "inner join TwWorkflow d on d.FId = v.FWorkflowId "
        + "where d.FId in (select FWorkflowId from TwVersion where FUnitId = ?) "
        + "order by d.FCode, v.FVersion";
    return getExecutor().getDataSet(WfVersionModel.class, sql, unitId);
  }

}
