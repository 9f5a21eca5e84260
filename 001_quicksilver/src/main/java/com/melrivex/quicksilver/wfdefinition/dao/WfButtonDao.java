/*
 * Declares data access for workflow buttons held per node: listing a node's buttons, replacing
 * them as a whole set, and finding one by node and code.
 */
package com.melrivex.quicksilver.wfdefinition.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;

import java.util.List;
import java.util.UUID;

public interface WfButtonDao extends EntityDao<WfButtonModel> {
	List<WfButtonModel> getItems(DaoContext dc, UUID nodeId);
	void setItems(DaoContext dc, UUID nodeId, WfButtonModel[] buttons);
	WfButtonModel getItem(DaoContext dc, UUID nodeId, String code);
}
