/*
 * Manages departments on the generic tree-entity service bound to the department unit, adding a
 * privilege-checked bulk enable switch and cache invalidation. Each create, update and delete
 * clears the qs_department cache after the base operation returns. Relation changes whose first
 * unit is the user unit clear qs_user, so cached lookups do not outlive the data they came from.
 */
package com.melrivex.quicksilver.user.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.DepartmentModel;
import com.melrivex.quicksilver.user.service.DepartmentService;

import java.util.UUID;

public class DepartmentServiceImpl extends TreeEntityServiceImpl<DepartmentModel> implements DepartmentService {

	public DepartmentServiceImpl() {
		super(DepartmentHome.UNIT_ID, DepartmentModel.class);
	}

	public void setEnabled(ServiceContext sc, UUID[] departmentIds, boolean enabled) {
		// Every id is checked for MANAGE privilege before the single DAO call. An empty array
		// passes straight through with no checks.
		for (UUID departmentId : departmentIds) {
			Privilege.checkEntityPrivilege(sc, DepartmentHome.UNIT_ID, PrivilegeTypeHome.MANAGE, departmentId);
		}
		
		DaoContext dc = sc.getDaoContext();
		DepartmentHome.getDao().setEnabled(dc, departmentIds, enabled);
	}

	@Override
	public void setRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		super.setRelation(sc, relationId, relationEntityId, entityId);
		
		DaoContext dc = sc.getDaoContext();
		// Reloads the relation after the base call. Only relations whose first unit is the user
		// unit affect cached users, and the whole qs_user cache is cleared rather than single
		// entries.
		if (RelationHome.getDao().getItem(dc, relationId).getUnitId1().equals(UserHome.UNIT_ID)) {
			CacheHome.getCache("qs_user").clear();
		}
	}

	@Override
	public void unsetRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		super.unsetRelation(sc, relationId, relationEntityId, entityId);
		
		DaoContext dc = sc.getDaoContext();
		if (RelationHome.getDao().getItem(dc, relationId).getUnitId1().equals(UserHome.UNIT_ID)) {
			CacheHome.getCache("qs_user").clear();
		}
	}
	
	@Override
	protected UUID doCreate(ServiceContext sc, DepartmentModel entity) {
		UUID entityId = super.doCreate(sc, entity);
		// Cleared only after super returns, so a failing base create leaves the cache untouched.
		CacheHome.getCache("qs_department").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, DepartmentModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_department").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_department").clear();
	}
}
