/*
 * Login-log list action that, on one specific personal page, restricts the rows to the signed-in
 * user's own entries.
 */
package com.melrivex.quicksilver.log.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.log.LoginLogHome;
import com.melrivex.quicksilver.log.action.LoginLogAction;
import com.melrivex.quicksilver.log.model.LoginLogModel;

import java.util.UUID;

/**
 * LoginLog Action类
 *
 */
public class LoginLogActionImpl extends EntityActionImpl<LoginLogModel> implements LoginLogAction {

    /**
     * Page id compared against the current page; only this page gets the user filter.
     */
    private static final UUID PAGEID_PERSONAL = UUID.fromString("f1f8e555-a17c-4f25-8008-b8be4364d122");

    public LoginLogActionImpl() {
        super(LoginLogHome.UNIT_ID, LoginLogModel.class);
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        ParamSql ps = super.getListWhere(ac);
        // The user condition is joined onto whatever filter the parent builds, so every other page
        // keeps the parent's filter unchanged.
        if (ac.getPage().getId().equals(PAGEID_PERSONAL)) {
            ps = SqlUtil.join(ps, new ParamSql("FUserId = ?", ac.getUserId()));
        }
        return ps;
    }
}
