/*
 * Declares lookup of a workflow by its code, in two forms, getItem and optItem, beside the
 * inherited entity operations.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

public interface WorkflowDao extends EntityDao<WorkflowModel> {
	WorkflowModel getItem(DaoContext dc, String code);
	WorkflowModel optItem(DaoContext dc, String code);
}
