/*
 * Declares data access for the ordered parts of a serial number definition, including the counter
 * that hands out the next value of a serial part, and a per-unit export query.
 */
package com.melrivex.quicksilver.serialnumber.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;

import java.util.List;
import java.util.UUID;

public interface SerialNumberPartDao extends EntityDao<SerialNumberPartModel> {

	public List<SerialNumberPartModel> getItems(DaoContext dc, UUID serialNumberId);

	public int getNextSerial(DaoContext dc, UUID partId);
	
	public DataSet<SerialNumberPartModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

}
