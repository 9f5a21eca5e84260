/*
 * Declares data access for the nodes of a workflow version: listing and whole-set replacement,
 * lookup by code, the start node, and the ids of nodes tied to a privilege.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;

import java.util.List;
import java.util.UUID;

public interface WfNodeDao extends EntityDao<WfNodeModel> {
	List<WfNodeModel> getItems(DaoContext dc, UUID versionId);
	void setItems(DaoContext dc, UUID versionId, WfNodeModel[] nodes);
	WfNodeModel optItem(DaoContext dc, UUID versionId, String code);
	WfNodeModel getStartNode(DaoContext dc, UUID versionId);
	UUID[] getNodeIdsByPrivilege(DaoContext dc, UUID privilegeId);
}
