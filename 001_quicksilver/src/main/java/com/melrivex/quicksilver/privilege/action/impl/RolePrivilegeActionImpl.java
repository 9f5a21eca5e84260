/*
 * Handles role privilege requests. prepareConfig and saveConfig pass a role id and privilege
 * models to the role privilege service. export turns the stored role privilege rows into an SQL
 * text file through the export service. The services and the DAO are fetched from their Home
 * classes on each call. The config page reads the role from masterEntityId, while saving reads
 * roleId.
 */
package com.melrivex.quicksilver.privilege.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.privilege.RolePrivilegeHome;
import com.melrivex.quicksilver.privilege.action.RolePrivilegeAction;
import com.melrivex.quicksilver.privilege.dao.RolePrivilegeDao;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;

import java.util.UUID;

import org.json.JSONObject;

public class RolePrivilegeActionImpl extends EntityActionImpl<RolePrivilegeModel> implements RolePrivilegeAction {

	public RolePrivilegeActionImpl() {
		super(RolePrivilegeHome.UNIT_ID, RolePrivilegeModel.class);
	}

	/**
	 * Sends the role id back as the client value roleId, the same name that saveConfig reads from
	 * its arguments.
	 */
	@Override
	public PageResult prepareConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID roleId = JsonUtil.getUuid(args, "masterEntityId");

		PageResult result = new PageResult();
		result.putClientValue("roleId", roleId);
		result.putAllClientValue(RolePrivilegeHome.getService().getConfigJson(sc, roleId));
		return result;
	}

	@Override
	public DataResult saveConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID roleId = JsonUtil.getUuid(args, "roleId");
		RolePrivilegeModel[] privileges = JsonUtil.getObjectArray(args, "privileges", RolePrivilegeModel.class);

		RolePrivilegeHome.getService().setRolePrivileges(sc, roleId, privileges);

		return null;
	}

	/**
	 * roleId is optional and defaults to null. Without it, rows for every role are read, and the
	 * string array passed to getItems names FRoleId and FPrivilegeId. With a role id, only
	 * FPrivilegeId is named. In both cases the where clause keeps only rows whose FPrivilegeId
	 * exists in TsPrivilege.
	 */
	@Override
	public FileResult export(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID roleId = JsonUtil.getUuid(args, "roleId", null);

		String where = "FPrivilegeId in (select FId from TsPrivilege)";
		RolePrivilegeDao dao = RolePrivilegeHome.getDao();
		DataSet<RolePrivilegeModel> ds;
		if (roleId == null) {
			ds = dao.getItems(dc, null, where, new String[] { "FRoleId", "FPrivilegeId" });
		} else {
			// The role filter is appended with a placeholder, and roleId is bound as its parameter
			// rather than joined into the SQL text.
			ds = dao.getItems(dc, null, where + " and FRoleId = ?", new String[] { "FPrivilegeId" }, roleId);
		}
		// Generates the SQL for table TsRolePrivilege from the loaded rows and returns it as the
		// file Qs.RolePrivilege.sql.
		String sql = ExportHome.getService().getSqlText(sc, "TsRolePrivilege", ds);
		return new FileResult("Qs.RolePrivilege.sql", sql);
	}

}
