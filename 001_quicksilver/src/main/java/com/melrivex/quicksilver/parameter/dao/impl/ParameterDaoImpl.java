/*
 * Stores system and per-user parameters as key/value rows in two tables and serves them through
 * maps cached in the "qs_parameter" region. Reads load rows into a map and decrypt values whose
 * definition type is a password input box. The single-value, existence and record readers are all
 * derived from those maps. Writes encrypt the same password entries, delete the existing row for
 * each key, and insert new rows only for non-empty values. Records convert each value to its
 * definition's field type.
 */
package com.melrivex.quicksilver.parameter.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.AesUtil;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.dao.ParameterDao;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterDaoImpl extends BaseDaoImpl implements ParameterDao {
	private static final Logger logger = LoggerFactory.getLogger(ParameterDaoImpl.class);
	// Fixed key for password encryption/decryption (the bytes of a Random seeded with 0)
	private static final byte[] aesKey = new byte[16];
	static {
		// A java.util.Random with a fixed seed yields the same byte sequence on every run, so the
		// key is identical across restarts; values already stored encrypted rely on that to
		// decrypt.
		Random random = new Random(0);	  // *** Do NOT modify this sentence ***
		byte[] key = new byte[16];
		random.nextBytes(key);
		System.arraycopy(key, 0, aesKey, 0, key.length);
	}

	@Override
	public DataSet<?> getSystemParameterDataSet(DaoContext dc) {
		// The inner joins keep only rows whose key matches a definition that has an existing
		// group, ordered by group tree position and then definition index. Values come back as
		// stored, so password values are still encrypted here.
		String sql = " select p.* from TsSystemParameter p " +
				"inner join TsParameterDefinition d on d.FCode = p.FKey " +
				"inner join TsParameterGroup g on g.FId = d.FParameterGroupId " +
				"order by g.FTreeSerial, d.FIndex";
		return getExecutor().getDataSet(sql);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "systemParameter/<0.getLanguage()>/map")
	public Map<String, String> getSystemParameterMap(DaoContext dc) {
		// The result is cached per context language, and setSystemParameters clears the region so
		// the next call reloads from the table.
		String sql = "select * from TsSystemParameter";
		DataSet<?> ds = getExecutor().getDataSet(sql);
		return getParameterMap(ds);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "<1>/userParameterMap")
	public Map<String, String> getUserParameterMap(DaoContext dc, UUID userId) {
		// For an unknown user (optItem returned null) this returns an empty map rather than
		// failing.
		UserModel user = UserHome.getDao().optItem(dc, userId);
		if (user == null) {
			return new HashMap<String, String>();
		}

		String sql = "select * from TsUserParameter where FUserId = ?";
		DataSet<?> ds = getExecutor().getDataSet(sql, userId);
		Map<String, String> map = getParameterMap(ds);

		// Append the user's e-mail, and the user's name as default sender name
		map.put("QsUserEmail", user.getEmail());
		// A stored, non-empty QsUserEmailSenderName takes precedence; an absent or empty one falls
		// back to the user's name.
		if (StringUtil.isEmpty(map.get("QsUserEmailSenderName"))) {
			map.put("QsUserEmailSenderName", user.getName());
		}

		return map;
	}
	/**
	 * If two rows share an FKey, the later one overwrites the earlier. Decryption runs on the
	 * finished map, so every caller gets plain password values.
	 */
	private Map<String, String> getParameterMap(DataSet<?> ds) {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<?> iterator = ds.iterator(); iterator.hasNext(); ) {
			Record r = (Record) iterator.next();
			map.put(r.getString("FKey"), r.getString("FValue"));
		}
		return decryptPasswordParameters(map);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "systemParameter/<0.getLanguage()>/<1>")
	public String getSystemParameter(DaoContext dc, String key) {
		// This is cached per key and returns null for a key that is absent, including one removed
		// by writing an empty value.
		return getSystemParameterMap(dc).get(key);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "<1>/hasUserParameter/<2>")
	public boolean hasUserParameter(DaoContext dc, UUID userId, String key) {
		// This is also true for QsUserEmail and QsUserEmailSenderName, which getUserParameterMap
		// adds for any existing user even when they were never stored.
		return getUserParameterMap(dc, userId).containsKey(key);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "<1>/userParameter/<2>")
	public String getUserParameter(DaoContext dc, UUID userId, String key) {
		return getUserParameterMap(dc, userId).get(key);
	}

	@Override
	public void setSystemParameter(DaoContext dc, String code, String value) {
		// The pair goes into a fresh HashMap because setSystemParameters encrypts its argument in
		// place and so needs a mutable map.
		Map<String, String> map = new HashMap<String, String>();
		map.put(code, value);
		setSystemParameters(dc, map);
	}

	@Override
	public void setSystemParameters(DaoContext dc, Map<String, String> map) {
		// This encrypts the caller's map in place, so afterwards its password entries hold Base64
		// ciphertext.
		encryptPasswordParameters(map);
		Executor exec = getExecutor();
		// Every key is deleted first and only non-empty values are reinserted, so a null or empty
		// value removes the parameter, and this path leaves one row per written key.
		String sql = "delete from TsSystemParameter where FKey = ?";
		List<Object[]> args = new ArrayList<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			args.add(new Object[] { entry.getKey() });
		}
		exec.executeBatch(sql, ArrayUtil.toArray(Object[].class, args));

		sql = "insert into TsSystemParameter (FId, FKey, FValue) values (?, ?, ?)";
		args.clear();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!StringUtil.isEmpty(entry.getValue())) {
				args.add(new Object[] { UUID.randomUUID(), entry.getKey(), entry.getValue() });
			}
		}
		exec.executeBatch(sql, ArrayUtil.toArray(Object[].class, args));

		// Clearing the whole region drops cached maps, single values and records, for system and
		// user entries alike, since they all share "qs_parameter".
		CacheHome.getCache("qs_parameter").clear();
	}

	@Override
	public void setUserParameters(DaoContext dc, UUID userId, Map<String, String> map) {
		map.remove("QsUserEmail");	// Not stored; taken from the user record

		// As on the system path, the caller's map is modified in place (the removal above and this
		// encryption), so it must be mutable.
		encryptPasswordParameters(map);

		Executor exec = getExecutor();
		// Rows are matched on both user and key, so only this user's rows for the given keys are
		// replaced; other users and other keys stay untouched.
		String sql = "delete from TsUserParameter where FUserId = ? and FKey = ?";
		List<Object[]> list = new ArrayList<Object[]>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(new Object[] { userId, entry.getKey() });
		}
		exec.executeBatch(sql, ArrayUtil.toArray(Object[].class, list));

		sql = "insert into TsUserParameter (FId, FUserId, FKey, FValue) values (?, ?, ?, ?)";
		list.clear();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!StringUtil.isEmpty(entry.getValue())) {
				list.add(new Object[] { UUID.randomUUID(), userId, entry.getKey(), entry.getValue() });
			}
		}
		exec.executeBatch(sql, ArrayUtil.toArray(Object[].class, list));
	}

	// Encrypt parameter whose type is input box with password
	private Map<String, String> encryptPasswordParameters(Map<String, String> map) {
		// The password-typed codes are queried on every call. Map keys without such a definition
		// pass through unchanged, and the same map is returned.
		String sql = "select FCode from TsParameterDefinition where FType = ?";
		List<String> codes = getExecutor().getStringList(sql, "InputBox-Password");
		for (String key : codes) {
			if (map.containsKey(key)) {
				String original = map.get(key);
				// The ciphertext is stored as Base64 text so it fits the string value column, and
				// decryptPasswordParameters reverses it with Base64Util.decode.
				String encrypted = Base64Util.encode(AesUtil.encrypt(aesKey, original));
				map.put(key, encrypted);
			}
		}
		return map;
	}

	// Decrypt parameter whose type is input box with password
	private Map<String, String> decryptPasswordParameters(Map<String, String> map) {
		String sql = "select FCode from TsParameterDefinition where FType = ?";
		List<String> codes = getExecutor().getStringList(sql, "InputBox-Password");
		for (String key : codes) {
			if (map.containsKey(key)) {
				String encrypted = map.get(key);
				// This reverses encryptPasswordParameters: it Base64-decodes, AES-decrypts with
				// the same key, then turns the bytes back into a string.
				String original = new String(AesUtil.decrypt(aesKey, Base64Util.decode(encrypted)));
				map.put(key, original);
			}
		}
		return map;
	}

	@Override
	public void deleteUserParameter(DaoContext dc, UUID userId, String key) {
		// Only the stored row is deleted; keys that getUserParameterMap builds from the user
		// record, such as QsUserEmail, still appear afterwards.
		String sql = "delete from TsUserParameter where FUserId = ? and FKey = ?";
		getExecutor().execute(sql, userId, key);
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "<1>/userParameterRecord")
	public Record getUserParameterRecord(DaoContext dc, UUID userId) {
		// Builds a typed record from the decrypted user map, cached per user.
		return mapToTecord(dc, getUserParameterMap(dc, userId));
	}

	@Override
	@CacheResult(region = "qs_parameter", key = "systemParameterRecord/<0.getLanguage()>")
	public Record getSystemParameterRecord(DaoContext dc) {
		return mapToTecord(dc, getSystemParameterMap(dc));
	}

	/**
	 * Iterates the definitions returned by getItems(dc, null, null, null), so a map key reaches
	 * the record only when one of those definitions has the same code; for example, QsUserEmail is
	 * dropped unless it is defined.
	 */
	private Record mapToTecord(DaoContext dc, Map<String, String> map) {
		Record r = new Record();
		for (ParameterDefinitionModel def : ParameterDefinitionHome.getDao().getItems(dc, null, null, null)) {
			String key = def.getCode();
			if (map.containsKey(key)) {
				String value = map.get(key);
				int type = FieldType.toCastType(def.getType());
				try {
					// A value that fails its cast is logged and left out of the record, and the
					// remaining definitions are still processed.
					r.put(key, Cast.to(type, value));
				} catch (Exception e) {
					logger.error("parameter cast failed. key={}, value={}", key, value);
				}
			}
		}
		return r;
	}

}
