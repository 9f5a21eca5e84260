/*
 * Stores serial number parts and issues serial counter values. A new part is appended after the
 * existing parts of its definition, and the part list is cached per language and definition.
 * getNextSerial advances a per-part counter in the database with a compare-and-set update,
 * restarting it at 1 when its year, month or day period changes.
 */
package com.melrivex.quicksilver.serialnumber.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.serialnumber.SerialNumberPartHome;
import com.melrivex.quicksilver.serialnumber.dao.SerialNumberPartDao;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SerialNumberPartDaoImpl extends EntityDaoImpl<SerialNumberPartModel> implements SerialNumberPartDao {

	/**
	 * Maps the FSerialResetType value to the date pattern that marks a counter period; any other
	 * value means the counter never restarts.
	 */
	private static Map<String, DateFormat> dateFormats = new HashMap<String, DateFormat>();
	static {
		dateFormats.put("Year", new SimpleDateFormat("yyyy"));
		dateFormats.put("Month", new SimpleDateFormat("yyyyMM"));
		dateFormats.put("Date", new SimpleDateFormat("yyyyMMdd"));
	}

	public SerialNumberPartDaoImpl() {
		super(SerialNumberPartHome.UNIT_ID, SerialNumberPartModel.class);
	}

	@Override
	public UUID insert(DaoContext dc, SerialNumberPartModel model) {
		// Numbers the new part one past the highest index of its definition, so getItems, which
		// sorts by FIndex, lists it last.
		String sql = "select max(FIndex) from TsSerialNumberPart where FSerialNumberId = ?";
		int maxIndex = getExecutor().getInt(sql, model.getSerialNumberId());
		model.setIndex(maxIndex + 1);
		return super.insert(dc, model);
	}

	@Override
	@CacheResult(region = "qs_serialnumberpart", key = "items/<0.getLanguage()>/<1>")
	public List<SerialNumberPartModel> getItems(DaoContext dc, UUID serialNumberId) {
		String target = UnitHome.getDao().getFetchTarget(dc, SerialNumberPartHome.UNIT_ID);
		String sql = "select * from " + target + " where FSerialNumberId = ? order by FIndex";
		return getExecutor().getObjectList(SerialNumberPartModel.class, sql, serialNumberId);
	}

	@Override
	@Transaction(propagation = 4)
	public synchronized int getNextSerial(DaoContext dc, UUID partId) {
		Executor exec = getExecutor();
		int N = 100;
		for (int i = 0; i < N; i++) {
			String sql = " select FSerialResetType, FLastSerial, FLastSerialDate from TsSerialNumberPart where FId = ?";
			Record r = exec.getRecord(sql, partId);
			DateFormat df = dateFormats.get(r.getString("FSerialResetType"));
			String date = (df == null) ? null : df.format(new Date());
			// Restarts at 1 when today's formatted period differs from the stored one, for example
			// a Month counter last used in an earlier month; with no pattern, date stays null and
			// is stored as null.
			boolean reset = (date != null) && !date.equals(r.getString("FLastSerialDate"));
			int lastSerial = r.getInt("FLastSerial");
			int nextSerial = reset ? 1 : (lastSerial + 1);
			// Writes only if FLastSerial still holds the value just read, with null counting as 0;
			// if another writer changed it first, no row matches and the loop reads again.
			sql = " update TsSerialNumberPart set FLastSerial = ?, FLastSerialDate = ?"
					+ " where FId = ? and ifnull(FLastSerial, 0) = ?";
			if (exec.execute(sql, nextSerial, date, partId, lastSerial) == 1) {
				return nextSerial;
			}
		}
		// Reached only after all 100 attempts lost to a concurrent update.
		throw new RuntimeException("Cannot get serial number in " + N + " rounds.");
	}

	@Override
	public DataSet<SerialNumberPartModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
		String sql = " select * from TsSerialNumberPart"
				+ " where FSerialNumberId in (select FId from TsSerialNumber where FUnitId = ?)"
				+ " order by FSerialNumberId, FIndex";
		return getExecutor().getDataSet(SerialNumberPartModel.class, sql, unitId);
	}

}
