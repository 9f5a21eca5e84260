/*
 * Declares data access for key/value parameters kept at two levels: system-wide, and per user
 * identified by a UUID. Readers return a raw data set, a key-to-value map, a single value or a
 * typed record. Writers replace values in bulk or one at a time. A single user key can also be
 * deleted.
 */
package com.melrivex.quicksilver.parameter.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.Map;
import java.util.UUID;

public interface ParameterDao extends BaseDao {
	DataSet<?> getSystemParameterDataSet(DaoContext dc);

	Map<String, String> getSystemParameterMap(DaoContext dc);

	String getSystemParameter(DaoContext dc, String key);

	void setSystemParameter(DaoContext dc, String key, String value);

	void setSystemParameters(DaoContext dc, Map<String, String> map);

	boolean hasUserParameter(DaoContext dc, UUID userId, String key);

	Map<String, String> getUserParameterMap(DaoContext dc, UUID userId);

	String getUserParameter(DaoContext dc, UUID userId, String key);

	void setUserParameters(DaoContext dc, UUID userId, Map<String, String> map);

	void deleteUserParameter(DaoContext dc, UUID userId, String key);

	Record getUserParameterRecord(DaoContext dc, UUID userId);

	Record getSystemParameterRecord(DaoContext dc);
}
