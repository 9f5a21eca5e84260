/*
 * Reads and rewrites which privileges each role holds in TsRolePrivilege. getItems loads a role's
 * rows and getRolePrivilegeMap keys them by privilege id, while getPrivilegeRoleMap loads one
 * privilege's rows keyed by role id. Both maps are cached per language and id through
 * @CacheResult. setRolePrivileges swaps a role's whole set in one delete followed by one batch
 * insert.
 */
package com.melrivex.quicksilver.privilege.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.privilege.RolePrivilegeHome;
import com.melrivex.quicksilver.privilege.dao.RolePrivilegeDao;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RolePrivilegeDaoImpl extends EntityDaoImpl<RolePrivilegeModel> implements RolePrivilegeDao {
	public RolePrivilegeDaoImpl() {
		super(RolePrivilegeHome.UNIT_ID, RolePrivilegeModel.class);
	}

	@Override
	public DataSet<RolePrivilegeModel> getItems(DaoContext dc, UUID roleId) {
		// The subquery drops rows whose privilege no longer exists in TsPrivilege.
		String sql = "select * from TsRolePrivilege where FRoleId = ? and FPrivilegeId in (select FId from TsPrivilege)";
		return getExecutor().getDataSet(RolePrivilegeModel.class, sql, roleId);
	}

	@Override
	@CacheResult(region = "qs_privilege", key = "rolePrivilegeMap/<0.getLanguage()>/<1>")
	public Map<UUID, RolePrivilegeModel> getRolePrivilegeMap(DaoContext dc, UUID roleId) {
		Map<UUID, RolePrivilegeModel> map = new HashMap<UUID, RolePrivilegeModel>();
		// If two rows share a privilege id, the later row overwrites the earlier one in the map.
		for (RolePrivilegeModel item : getItems(dc, roleId))
			map.put(item.getPrivilegeId(), item);
		return map;
	}

	@Override
	@CacheResult(region = "qs_privilege", key = "privilegeRoleMap/<0.getLanguage()>/<1>")
	public Map<UUID, RolePrivilegeModel> getPrivilegeRoleMap(DaoContext dc, UUID privilegeId) {
		Map<UUID, RolePrivilegeModel> map = new HashMap<UUID, RolePrivilegeModel>();
		// Both subqueries keep only rows whose role and privilege still exist, so dangling rows
		// never reach the map.
		String sql = "select * from TsRolePrivilege where FPrivilegeId = ? and FRoleId in (select FId from TsRole) and FPrivilegeId in (select FId from TsPrivilege)";
		List<RolePrivilegeModel> list = getExecutor().getObjectList(RolePrivilegeModel.class, sql, privilegeId);
		for (RolePrivilegeModel item : list)
			map.put(item.getRoleId(), item);
		return map;
	}

	@Override
	public void setRolePrivileges(DaoContext dc, UUID roleId, RolePrivilegeModel[] privileges) {
		Executor exec = getExecutor();
		String sql;
		// Deleting all of the role's rows first makes the role end up with exactly the given set,
		// and an empty array leaves it with none.
		sql = "delete from TsRolePrivilege where FRoleId = ?";
		exec.execute(sql, roleId);
		sql = " insert into TsRolePrivilege set FId=?, FRoleId=?, FPrivilegeId=?, FGlobal=?, FOperator=?, FExpression=?, FSql=?";
		Object[][] args = new Object[privileges.length][];
		for (int i = 0; i < privileges.length; i++) {
			RolePrivilegeModel rpm = privileges[i];
			// Each row gets a fresh random FId, and the role id comes from the argument rather
			// than from the model.
			args[i] = new Object[] { UUID.randomUUID(), roleId, rpm.getPrivilegeId(), rpm.isGlobal(), rpm.getOperator(), rpm.getExpression(), rpm.getSql() };
		}
		exec.executeBatch(sql, args);
	}
}
