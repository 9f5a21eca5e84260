/*
 * Role entity service built on the generic entity service. Creating, updating or deleting a role
 * runs the base operation first and then clears the caches that depend on roles. Validation keeps
 * the default role's flag fixed and role names unique. A new role can copy related data from an
 * existing role, and assigning or removing user-role relations logs the change from the role side
 * and clears every cache.
 */
package com.melrivex.quicksilver.user.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsRelation;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.model.RoleModel;
import com.melrivex.quicksilver.user.service.RoleService;

import java.util.UUID;

public class RoleServiceImpl extends EntityServiceImpl<RoleModel> implements RoleService {

	public RoleServiceImpl() {
		super(RoleHome.UNIT_ID, RoleModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, RoleModel entity) {
		DaoContext dc = sc.getDaoContext();
		// The base create runs first so the new roleId exists before related data is copied into
		// it.
		UUID roleId = super.doCreate(sc, entity);

		// When "srcEntityId" is set, the related data of that source role is copied to the new
		// role.
		UUID srcRoleId = entity.getUuid("srcEntityId");
		if (srcRoleId != null) {
			RoleHome.getDao().copyRelatedData(dc, roleId, srcRoleId);
		}
		CacheHome.getCache("qs_role").clear();
		CacheHome.getCache("qs_user").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
		return roleId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, RoleModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_role").clear();
		CacheHome.getCache("qs_user").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_role").clear();
		CacheHome.getCache("qs_user").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
		// Delete also clears "qs_field", which create and update leave alone.
		CacheHome.getCache("qs_field").clear();
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, RoleModel entity) {
		super.validate(sc, entityId, entity);
		DaoContext dc = sc.getDaoContext();

		// A new role can never be marked default, and an existing role's default flag can never
		// change, so only an already default role keeps it.
		if (entityId == null && entity.isDefault()) {
			throw new BusinessException("Qs.Role.CannotAddDefaultRole");
		}

		if (entityId != null) {
			RoleModel old = RoleHome.getDao().getItem(dc, entityId);
			if (old.isDefault() != entity.isDefault()) {
				throw new BusinessException("Qs.Role.CannotModifyDefaultField");
			}
		}
		// Duplicate detection is done by the DAO using entityId (null on create) and the entity; a
		// match raises NameExist.
		if (RoleHome.getDao().exists(dc, entityId, entity)) {
			throw new BusinessException("Qs.Role.NameExist");
		}
	}

	@Override
	protected void validateDelete(ServiceContext sc, UUID entityId) {
		super.validateDelete(sc, entityId);
		DaoContext dc = sc.getDaoContext();

		RoleModel entity = RoleHome.getDao().getItem(dc, entityId);
		// The default role can never be deleted.
		if (entity.isDefault()) {
			throw new BusinessException("Qs.Role.CannotDeleteDefaultRole");
		}

	}

	@Override
	public void setRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		// The default role cannot be assigned to a user; this is checked before the base relation
		// call, so nothing is stored.
		if (relationId.equals(QsRelation.USER_ROLE) && entityId.equals(RoleHome.DEFAULT)) {
			throw new BusinessException("Qs.Role.AddDefaultRoleToUser");
		}

		super.setRelation(sc, relationId, relationEntityId, entityId);
		if (relationId.equals(QsRelation.USER_ROLE)) {
			// Logged as ROLE_USER with role and user swapped into role-side order, then every
			// cache is cleared, since user permissions depend on role membership.
			BusinessLogHome.getService().logRelation(sc, QsRelation.ROLE_USER, true, entityId, relationEntityId);
			CacheHome.clear();
		}
	}

	@Override
	public void unsetRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		super.unsetRelation(sc, relationId, relationEntityId, entityId);

		if (relationId.equals(QsRelation.USER_ROLE)) {
			BusinessLogHome.getService().logRelation(sc, QsRelation.ROLE_USER, false, entityId, relationEntityId);
			CacheHome.clear();
		}
	}
}
