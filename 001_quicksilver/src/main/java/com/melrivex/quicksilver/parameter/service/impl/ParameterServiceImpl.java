/*
 * Reads and writes system and per-user parameter values and keeps settings that depend on them in
 * step. getEditJson loads the visible definitions for the requested range, gathers the stored
 * values into a Record, and has BoxUtil turn each definition into a form field plus its data. Bulk
 * writes go through getParameterMap, which checks lengths and trims directory paths before the DAO
 * stores the map. A user write then removes that user's entry from the "qs_parameter" cache, while
 * a system write reapplies the PDF converter options. The single-value setters wrap their pair in
 * a JSON object and reuse the bulk path.
 */
package com.melrivex.quicksilver.parameter.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.document.pdfconverter.PdfTaskManager;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.parameter.dao.ParameterDao;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;
import com.melrivex.quicksilver.parameter.service.ParameterService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service implement class for parameter
 */
public class ParameterServiceImpl extends BaseServiceImpl implements ParameterService {
	/**
	 * Upper limit on the length of a submitted value, counted in characters of the string; a
	 * longer value aborts the whole save.
	 */
	private static final int MAX_PARAMETER_SIZE = 500;

	@Override
	@Transaction(propagation = 1)
	public void initialize(ServiceContext sc) {
		// The UUID lead hexes are applied only outside develop mode, while the PDF options are
		// applied in every mode.
		if (!Configuration.isDevelopMode()) {
			String hexes = QsParameter.getUuidLeadHexes();
			UuidUtil.setLeadHexes(hexes);
		}
		updatePdfTaskManagerOptions();
	}

	@Override
	public JSONObject getEditJson(ServiceContext sc, boolean isUser) {
		// Users may edit their own parameters without a privilege; system parameters require
		// PARAMETER_CONFIG.
		if (!isUser) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.PARAMETER_CONFIG);
		}
		DaoContext dc = sc.getDaoContext();
		// Selects definitions valid for both scopes plus those for the requested scope only.
		String[] ranges = new String[] { "SystemAndUser",
				isUser ? "User" : "System" };
		List<ParameterDefinitionModel> definitions = ParameterDefinitionHome.getDao().getVisibleItems(dc, ranges);
		ParameterDao dao = ParameterHome.getDao();
		Record record = new Record();
		if (isUser) {
			UUID userId = sc.getUserId();
			// For a user, both the user's stored values and the system values are passed, so the
			// form can show values the user has not set.
			record.putAll(dao.getUserParameterMap(dc, userId), dao.getSystemParameterMap(dc));
			// The email comes from the user record, not the parameter table, and the field is
			// marked disabled below.
			record.put("QsUserEmail", UserHome.getDao().getItem(dc, userId).getEmail());
		} else {
			record.putAll(dao.getSystemParameterMap(dc));
		}
		JSONArray fields = new JSONArray();
		JSONObject data = new JSONObject();
		for (ParameterDefinitionModel def : definitions) {
			UUID groupId = def.getParameterGroupId();
			UUID parentId = def.getUuid("FParentGroupId");
			String groupName = def.getString("FGroupName");
			String parentName = def.getString("FParentGroupName");
			// Trace: a definition in group G under parent P gets group1 = P's name, group2 = G's
			// name and groupId1 = P; one in top-level G gets group1 = G and no group2; one with no
			// group gets neither.
			String group1 = groupId == null ? null : (parentId == null ? groupName : parentName);
			String group2 = parentId == null ? null : groupName;
			UUID groupId1 = groupId == null ? null : (parentId == null ? groupId : parentId);
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "name", def.getCode());
			JsonUtil.put(item, "title", def.getName());
			// Spans of 1 are the default and are left out of the item.
			if (def.getColSpan() != 1) {
				JsonUtil.put(item, "colSpan", def.getColSpan());
			}
			if (def.getRowSpan() != 1) {
				JsonUtil.put(item, "rowSpan", def.getRowSpan());
			}
			if (def.isRequired()) {
				JsonUtil.put(item, "required", true);
			}
			if (def.getCode().equals("QsUserEmail")) {
				JsonUtil.put(item, "disabled", true);
			}
			if (!StringUtil.isEmpty(group1)) {
				JsonUtil.put(item, "group1", group1);
				JsonUtil.put(item, "groupId1", groupId1);
			}
			if (!StringUtil.isEmpty(group2)) {
				JsonUtil.put(item, "group2", group2);
			}
			FieldModel field = new FieldModel(def);
			// FName is overwritten with the parameter code, so the form field and its data key
			// match the stored parameter code rather than the display name.
			field.put("FName", def.getCode());
			BoxUtil.fillFormTitleJson(sc, item, field);
			BoxUtil.fillFormDataJson(sc, data, field, record);
			fields.put(item);
		}
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "title", fields);
		JsonUtil.put(json, "data", data);
		return json;
	}

	@Override
	public void setUserParameters(ServiceContext sc, JSONObject data) {
		DaoContext dc = sc.getDaoContext();
		Map<String, String> map = getParameterMap(sc, data);
		ParameterHome.getDao().setUserParameters(dc, sc.getUserId(), map);
		// Only this user's cache entry, keyed by the user ID string, is dropped after the save.
		CacheHome.getCache("qs_parameter").remove(sc.getUserId().toString());
	}

	@Override
	public void deleteUserParameter(ServiceContext sc, String code) {
		DaoContext dc = sc.getDaoContext();
		ParameterHome.getDao().deleteUserParameter(dc, sc.getUserId(), code);
		CacheHome.getCache("qs_parameter").remove(sc.getUserId().toString());
	}

	@Override
	public void setSystemParameters(ServiceContext sc, JSONObject data) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.PARAMETER_CONFIG);
		DaoContext dc = sc.getDaoContext();
		Map<String, String> map = getParameterMap(sc, data);
		ParameterHome.getDao().setSystemParameters(dc, map);
		// The PDF options are read from system parameters, so they are reapplied after every
		// system save.
		updatePdfTaskManagerOptions();
	}

	private void updatePdfTaskManagerOptions() {
		// When remote conversion is on, the local manager is disabled and the other options keep
		// their previous values.
		boolean isLocalConvert = !QsParameter.isFpcRemoteConvert();
		PdfTaskManager.setEnabled(isLocalConvert);
		if (isLocalConvert) {
			PdfTaskManager.setKillTimeoutProcess(QsParameter.isFpcKillTimeoutProcess());
			PdfTaskManager.setMaxConcurrent(QsParameter.getFpcMaxConcurrent());
			PdfTaskManager.setMaxRunningTime(QsParameter.getFpcConversionTimeout());
			PdfTaskManager.setMaxWaitingTime(QsParameter.getFpcQueueTimeout());
			PdfTaskManager.setMaxQueueLength(QsParameter.getFpcQueueLength());
		}
	}

	private Map<String, String> getParameterMap(ServiceContext sc, JSONObject data) {
		Map<String, String> map = new HashMap<String, String>();
		DaoContext dc = sc.getDaoContext();
		Iterator<?> i = data.keys();
		while (i.hasNext()) {
			String key = (String) i.next();
			// Keys that FieldModel reports as text fields are skipped and never saved.
			if (FieldModel.isTextField(key)) {
				continue;
			}
			String value = data.optString(key);
			if (value != null && value.length() > MAX_PARAMETER_SIZE) {
				// The code is used to look up the definition so the error message shows its
				// readable name.
				String name = ParameterDefinitionHome.getDao().getItem(dc, key).getName();
				throw new BusinessException("Qs.Parameter.ValueTooLong", new Object[] { name });
			}
			// Trailing separators are stripped only from these two directory parameters; for
			// example, a value ending in "/" is stored without it.
			if (key.equals("QsAttachmentDirectory")
					|| key.equals("QsTempDirectory")) {
				value = FileUtil.trimTailSeparators(value);
			}
			map.put(key, value);
		}
		return map;
	}

	@Override
	public void setUserParameter(ServiceContext sc, String code, String value) {
		JSONObject json = new JSONObject();
		JsonUtil.put(json, code, value);
		setUserParameters(sc, json);
	}

	@Override
	public void setSystemParameter(ServiceContext sc, String code, String value) {
		JSONObject json = new JSONObject();
		JsonUtil.put(json, code, value);
		setSystemParameters(sc, json);
	}

	@Override
	public String getSystemParameterSqlText(ServiceContext sc) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		DaoContext dc = sc.getDaoContext();
		DataSet<?> ds = ParameterHome.getDao().getSystemParameterDataSet(dc);
		// Access checking is turned off only for the export call, after the SQL_EXPORT check has
		// passed.
		return ExportHome.getService().getSqlText(sc.notCheckAccess(), "TsSystemParameter", ds);
	}
}
