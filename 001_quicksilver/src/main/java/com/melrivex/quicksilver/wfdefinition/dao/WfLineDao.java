/*
 * Declares data access for the lines of a workflow version: lookup by line code, listing and
 * whole-set replacement per version, and the lines entering or leaving a node, matched by node
 * code.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;

import java.util.List;
import java.util.UUID;

public interface WfLineDao extends EntityDao<WfLineModel> {
	WfLineModel getItem(DaoContext dc, UUID versionId, String lineCode);
	List<WfLineModel> getItems(DaoContext dc, UUID versionId);
	void setItems(DaoContext dc, UUID versionId, WfLineModel[] lines);
	List<WfLineModel> getInLines(DaoContext dc, UUID versionId, String nodeCode);
	List<WfLineModel> getOutLines(DaoContext dc, UUID versionId, String nodeCode);
}
