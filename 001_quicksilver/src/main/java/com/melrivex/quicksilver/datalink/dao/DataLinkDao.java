/*
 * DAO contract for data-link records that adds a lookup of the links belonging to a given unit id
 * to the generic EntityDao operations.
 */
package com.melrivex.quicksilver.datalink.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;

import java.util.List;
import java.util.UUID;

public interface DataLinkDao extends EntityDao<DataLinkModel> {
	List<DataLinkModel> getPages(DaoContext dc,UUID unitId);
}
