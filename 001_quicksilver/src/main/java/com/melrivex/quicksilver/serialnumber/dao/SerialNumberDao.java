/*
 * Declares data access for serial number definitions: the text-input fields of a unit, the enabled
 * definitions used at run time, and every definition of a unit for SQL export.
 */
package com.melrivex.quicksilver.serialnumber.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

public interface SerialNumberDao extends EntityDao<SerialNumberModel> {

	public List<FieldModel> getTextFields(DaoContext dc, UUID unitId);

	public List<SerialNumberModel> getItems(DaoContext dc, UUID unitId);
	
	public DataSet<SerialNumberModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

}
