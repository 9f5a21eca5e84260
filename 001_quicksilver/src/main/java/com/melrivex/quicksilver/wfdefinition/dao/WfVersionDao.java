/*
 * Declares data access for workflow versions: the active version of a workflow, optionally for a
 * department, the next version number, a unit's versions as a data set for SQL export, and marking
 * a version active.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;

import java.util.UUID;

public interface WfVersionDao extends EntityDao<WfVersionModel> {
	WfVersionModel getActiveItem(DaoContext dc, UUID wfId);
	WfVersionModel getActiveItem(DaoContext dc, UUID workflowId, UUID departmentId);
	int getNextVersion(DaoContext dc, UUID wfId);
	DataSet<WfVersionModel> getItemsForSqlExport(DaoContext dc, UUID unitId);
	void setActive(DaoContext dc, UUID versionId);
}
