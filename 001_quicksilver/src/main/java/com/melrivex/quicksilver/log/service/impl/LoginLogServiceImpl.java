/*
 * Restricts which login-log rows a user may see. Holders of the global login-log management
 * privilege are unrestricted; everyone else may read only their own rows.
 */
package com.melrivex.quicksilver.log.service.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.log.LoginLogHome;
import com.melrivex.quicksilver.log.model.LoginLogModel;
import com.melrivex.quicksilver.log.service.LoginLogService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.UUID;

public class LoginLogServiceImpl extends EntityServiceImpl<LoginLogModel> implements LoginLogService {

	public LoginLogServiceImpl() {
		super(LoginLogHome.UNIT_ID, LoginLogModel.class);
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// A null condition means no filter is added.
		if (Privilege.hasGlobalPrivilege(sc, QsPrivilege.LOGINLOG_MANAGE)) {
			return null;
		}
		// For read access the filter is FUserId equal to the current user; any other privilege
		// type gets ParamSql.FALSE, which matches nothing.
		if (privilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			return new ParamSql("FUserId = ?", sc.getUserId());
		}
		return ParamSql.FALSE;
	}
}
