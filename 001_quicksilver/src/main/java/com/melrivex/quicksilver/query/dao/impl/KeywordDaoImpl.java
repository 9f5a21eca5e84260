/*
 * Reads and writes a unit's keyword query configuration in TsKeywordField, where rows with
 * FIsEqualQuery 0 are fuzzy keyword fields and rows with 1 are equality fields, each ordered by
 * FIndex. Field details come from joining the field fetch target returned by UnitHome. The name
 * and title lists are built from getKeywordFields, so they share its fallback to the unit's name
 * field. Each setter replaces all rows of its own kind for the unit.
 */
package com.melrivex.quicksilver.query.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.query.dao.KeywordDao;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KeywordDaoImpl extends BaseDaoImpl implements KeywordDao {
	@Override
	public List<FieldModel> getAvailableFields(DaoContext dc, UUID unitId) {
		// The fetch target returned here is concatenated into the SQL as the table to read field
		// rows from.
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		// Only fields of these eight text-like or entity types are offered, and only their name
		// and title are selected.
		String sql = " select FName, FTitle from " + fieldTarget + " where FUnitId = ? and FType in (?, ?, ?, ?, ?, ?, ?, ?)";
		Object[] args = {
			unitId, 
			"InputBox-Text", "InputBox-Email", "InputBox-Phone", "InputBox-Address", 
			"InputBox-Url", "TextBox", "HtmlBox", "EntityBox"
		};
		return getExecutor().getObjectList(FieldModel.class, sql, args);
	}

	/**
	 * The key includes the language, while the name-list key omits it, so one cached names list
	 * serves every language.
	 */
	@CacheResult(region = "qs_keyword", key = "keywordFields/<0.getLanguage()>/<1>")
	@Override
	public List<FieldModel> getKeywordFields(DaoContext dc, UUID unitId) {
		List<FieldModel> list;
		
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String sql = " select F.* from TsKeywordField K inner join " + fieldTarget + " F on F.FUnitId = K.FUnitId and F.FName = K.FFieldName where K.FUnitId = ? and K.FIsEqualQuery = 0 order by K.FIndex";
		list = getExecutor().getObjectList(FieldModel.class, sql, unitId);
		
		// With nothing configured, the unit's name field, with its postfix trimmed, becomes the
		// single keyword field.
		if (list.isEmpty()) {
			// no keyword fields configured: fall back to the unit's name field
			String fieldName = UnitHome.getDao().getItem(dc, unitId).getNameField();
			fieldName = FieldModel.trimPostfix(fieldName);
			list.add(FieldHome.getDao().getItem(dc, unitId, fieldName));
		}
		
		return list;
	}

	@CacheResult(region = "qs_keyword", key = "keywordFieldNames/<1>")
	@Override
	public List<String> getKeywordFieldNames(DaoContext dc, UUID unitId) {
		List<String> list = new ArrayList<String>();
		for (FieldModel field : getKeywordFields(dc, unitId)) {
			list.add(field.getName());
		}
		return list;
	}

	@CacheResult(region = "qs_keyword", key = "keywordFieldTitles/<0.getLanguage()>/<1>")
	@Override
	public List<String> getKeywordFieldTitles(DaoContext dc, UUID unitId) {
		List<String> list = new ArrayList<String>();
		for (FieldModel field : getKeywordFields(dc, unitId)) {
			list.add(field.getTitle());
		}
		return list;
	}

	@CacheResult(region = "qs_keyword", key = "equalQueryFields/<0.getLanguage()>/<1>")
	@Override
	public List<FieldModel> getEqualQueryFields(DaoContext dc, UUID unitId) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		// Unlike getKeywordFields, there is no fallback, so the list is empty when no equality
		// fields are set.
		String sql = " select F.* from TsKeywordField K inner join " + fieldTarget + " F on F.FUnitId = K.FUnitId and F.FName = K.FFieldName where K.FUnitId = ? and K.FIsEqualQuery = 1 order by K.FIndex";
		return getExecutor().getObjectList(FieldModel.class, sql, unitId);
	}
	
	@Override
	public void setKeywordFieldNames(DaoContext dc, UUID unitId, String[] fieldNames) {
		Executor exec = getExecutor();
		
		// The delete removes only fuzzy rows, so equality rows survive; the inserts number fields
		// 1..n in array order, e.g. {"A","B"} gives A index 1 and B index 2.
		String sql = "delete from TsKeywordField where FUnitId = ? and FIsEqualQuery = 0";
		exec.update(sql, unitId);
		
		sql = "insert into TsKeywordField (FUnitId, FFieldName, FIsEqualQuery, FIndex) values (?, ?, ?, ?)";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] {unitId, fieldNames[i], 0, i + 1};
		}
		exec.executeBatch(sql, args);
	}

	@Override
	public void setEqualQueryFieldNames(DaoContext dc, UUID unitId, String[] fieldNames) {
		Executor exec = getExecutor();
		
		// The same replacement as setKeywordFieldNames, limited to equality rows; an empty array
		// leaves none.
		String sql = "delete from TsKeywordField where FUnitId = ? and FIsEqualQuery = 1";
		exec.update(sql, unitId);
		
		sql = "insert into TsKeywordField (FUnitId, FFieldName, FIsEqualQuery, FIndex) values (?, ?, ?, ?)";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] {unitId, fieldNames[i], 1, i + 1};
		}
		exec.executeBatch(sql, args);
	}
}
