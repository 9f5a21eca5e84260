/*
 * Declares data access for workflow events scoped to a version and a node, with a lookup narrowed
 * by occasion and a whole-set replacement for one version and node.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;

import java.util.List;
import java.util.UUID;

public interface WfEventDao extends EntityDao<WfEventModel> {
	List<WfEventModel> getItems(DaoContext dc, UUID versionId, UUID nodeId);
	List<WfEventModel> getItems(DaoContext dc, UUID versionId, UUID nodeId, String occasion);
	void setItems(DaoContext dc, UUID versionId, UUID nodeId, WfEventModel[] events);
}
