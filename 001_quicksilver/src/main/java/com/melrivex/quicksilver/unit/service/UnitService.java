/*
 * Unit entity service adding lookup by string code and JSON for combo boxes, client items and the
 * unit list. It also generates SQL text, Java code files and combined output for chosen unit ids,
 * a full script for a language, and a database check.
 */
package com.melrivex.quicksilver.unit.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UnitService extends EntityService<UnitModel> {
	UnitModel getItem(ServiceContext sc, String code);
	JSONArray getComboBoxJson(ServiceContext sc);
	JSONObject getClientItemJson(ServiceContext sc, Object key);
	JSONArray getUnitsJson(ServiceContext sc);
	String getSqlText(ServiceContext sc, UUID[] unitIds);
	File getJavaCode(ServiceContext sc, UUID[] unitIds);
	File getSqlTextAndJavaCode(ServiceContext sc, UUID[] unitIds);
	ScriptResult getFullScript(ServiceContext sc, String language);
	void checkDatabase(ServiceContext sc);
}
