/*
 * Reads serial number definitions and candidate fields with SQL built on the table names that the
 * unit DAO resolves for the current context. The enabled list is cached per language and unit, so
 * writes to these rows must clear the qs_serialnumber region, as the service does. The export
 * query skips both the cache and the enabled filter.
 */
package com.melrivex.quicksilver.serialnumber.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.dao.SerialNumberDao;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

public class SerialNumberDaoImpl extends EntityDaoImpl<SerialNumberModel> implements SerialNumberDao {

	public SerialNumberDaoImpl() {
		super(SerialNumberHome.UNIT_ID, SerialNumberModel.class);
	}

	@Override
	public List<FieldModel> getTextFields(DaoContext dc, UUID unitId) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String sql = "select FId, FTitle from " + fieldTarget + " where FUnitId = ? and FType = ?";
		// Returns only the id and title of the unit's fields whose type is plain text input; other
		// field types are never listed.
		return getExecutor().getObjectList(FieldModel.class, sql, unitId, "InputBox-Text");
	}

	@Override
	@CacheResult(region = "qs_serialnumber", key = "items/<0.getLanguage()>/<1>")
	public List<SerialNumberModel> getItems(DaoContext dc, UUID unitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, SerialNumberHome.UNIT_ID);
		String sql = "select * from " + target + " where FUnitId = ? and FEnabled = 1";
		return getExecutor().getObjectList(SerialNumberModel.class, sql, unitId);
	}

	@Override
	public DataSet<SerialNumberModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, SerialNumberHome.UNIT_ID);
		// Unlike getItems, includes disabled definitions, ordered by id so the export is stable.
		String sql = "select * from " + target + " where FUnitId = ? order by FId";
		return getExecutor().getDataSet(SerialNumberModel.class, sql, unitId);
	}

}
