/*
 * Serves parameter groups as a tree: it builds two selection lists and sets a row filter based on
 * privilege. getDropdownJson and getSorterJson both read FId, FName and FTreeLevel in FTreeSerial
 * order and map each group to a value, text and level entry. They differ only in which tree levels
 * they include. getWhereSql gives groups no extra condition for holders of PARAMETER_CONFIG.
 */
package com.melrivex.quicksilver.parameter.service.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.parameter.ParameterGroupHome;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;
import com.melrivex.quicksilver.parameter.service.ParameterGroupService;
import com.melrivex.quicksilver.privilege.Privilege;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service implement class for parameter group
 */
public class ParameterGroupServiceImpl extends TreeEntityServiceImpl<ParameterGroupModel> implements ParameterGroupService {
	/**
	 * Constructor
	 */
	public ParameterGroupServiceImpl() {
		super(ParameterGroupHome.UNIT_ID, ParameterGroupModel.class);
	}

	@Override
	public JSONArray getDropdownJson(ServiceContext sc, int level) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		String[] select = { "FId", "FName", "FTreeLevel" };
		// Only level exactly 1 limits the list to top-level groups; any other value, such as 0, 2
		// or 3, returns levels 1 and 2.
		String where = level == 1 ? "FTreeLevel = 1" : "FTreeLevel in (1, 2)";
		String[] order = { "FTreeSerial" };
		for (ParameterGroupModel group : ParameterGroupHome.getDao().getItems(dc, select, where, order)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", group.getId());
			JsonUtil.put(item, "text", group.getName());
			JsonUtil.put(item, "level", group.getTreeLevel());
			json.put(item);
		}
		return json;
	}

	@Override
	public JSONArray getSorterJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		String[] select = { "FId", "FName", "FTreeLevel" };
		// The sorter always lists the top two levels, with no level argument.
		String where = "FTreeLevel in (1, 2)";
		String[] order = { "FTreeSerial" };
		for (ParameterGroupModel group : ParameterGroupHome.getDao().getItems(dc, select, where, order)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", group.getId());
			JsonUtil.put(item, "text", group.getName());
			JsonUtil.put(item, "level", group.getTreeLevel());
			json.put(item);
		}
		return json;
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// Holders of PARAMETER_CONFIG get null as the where clause; everyone else gets
		// ParamSql.FALSE, whatever privilegeTypeId is passed.
		return Privilege.hasGlobalPrivilege(sc, QsPrivilege.PARAMETER_CONFIG) ? null : ParamSql.FALSE;
	}
}
