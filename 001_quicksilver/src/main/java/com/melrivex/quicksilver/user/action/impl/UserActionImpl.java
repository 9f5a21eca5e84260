/*
 * Handles user-related page actions. Each method reads its inputs from the ActionContext's JSON
 * arguments and hands the work to the user service or DAO reached through UserHome. The prepare
 * methods return a PageResult of client values that set up a page. The other methods return null
 * as their DataResult after the service call, except checkPassword, which returns the service's
 * JSON. Generic entity behaviour comes from EntityActionImpl, which the constructor binds to the
 * user unit.
 */
package com.melrivex.quicksilver.user.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.action.UserAction;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.UUID;

import org.json.JSONObject;

public class UserActionImpl extends EntityActionImpl<UserModel> implements UserAction {

    /**
     * Binds the inherited entity actions to the user unit id and the UserModel type.
     */
    public UserActionImpl() {
        super(UserHome.UNIT_ID, UserModel.class);
    }

    /**
     * Builds the data for a change-password page. With no userId argument, the page targets the
     * current session user and requireOldPassword is true. With a userId, that user is loaded and
     * requireOldPassword is false.
     */
    @Override
    public PageResult prepareModifyPassword(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID userId = JsonUtil.getUuid(args, "userId", null);
        // Computed before the fallback below, because afterwards userId is never null and the flag
        // would always be false.
        boolean requireOldPassword = (userId == null);
        if (userId == null) {
            userId = sc.getUserId();
        }
        // Loads the user through the DAO with the action's DaoContext, only to fill in the name
        // and login name for the page.
        UserModel user = UserHome.getDao().getItem(dc, userId);
        PageResult result = new PageResult();
        result.putClientValue("userId", userId);
        result.putClientValue("userName", user.getName());
        result.putClientValue("loginName", user.getLoginName());
        result.putClientValue("requireOldPassword", requireOldPassword);
        return result;
    }

    /**
     * Passes the target user, the old password and the new password to the service. The old
     * password is null when absent, as when the page was opened without requireOldPassword.
     * Returns null, so the caller gets no data back.
     */
    @Override
    public DataResult modifyPassword(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID userId = JsonUtil.getUuid(args, "userId");
        String oldPassword = JsonUtil.getString(args, "oldPassword", null);
        String newPassword = JsonUtil.getString(args, "newPassword", null);
        UserHome.getService().modifyPassword(sc, userId, oldPassword, newPassword);
        return null;
    }

    /**
     * Sets a new password for the login name using the reset key. All three arguments are read
     * without defaults.
     */
    @Override
    public DataResult resetPassword(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String loginName = JsonUtil.getString(args, "loginName");
        String key = JsonUtil.getString(args, "key");
        String password = JsonUtil.getString(args, "password");
        UserHome.getService().resetPassword(sc, loginName, key, password);
        return null;
    }

    /**
     * Unlike the other actions, this passes no ServiceContext, only the login name and email
     * address from the arguments.
     */
    @Override
    public DataResult sendPasswordResetEmail(ActionContext ac) {
        JSONObject args = ac.getArguments();
        String loginName = JsonUtil.getString(args, "loginName");
        String email = JsonUtil.getString(args, "email");
        UserHome.getService().sendPasswordResetEmail(loginName, email);
        return null;
    }

    /**
     * Tells a reset page up front whether the login name and key pair is accepted. The answer
     * reaches the client as a single 'valid' flag.
     */
    @Override
    public PageResult preparePasswordReset(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String loginName = JsonUtil.getString(args, "loginName");
        String key = JsonUtil.getString(args, "key");
        boolean valid = UserHome.getService().isPasswordResetKeyValid(sc, loginName, key);
        return new PageResult().putClientValue("valid", valid);
    }

    /**
     * Enables or disables several users at once. The ids come from the 'entityIds' array, and one
     * boolean applies to all of them.
     */
    @Override
    public DataResult setEnabled(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID[] userIds = JsonUtil.getUuidArray(args, "entityIds");
        boolean enabled = JsonUtil.getBoolean(args, "enabled");
        UserHome.getService().setEnabled(sc, userIds, enabled);
        return null;
    }

    /**
     * Sets up a user picker. The four optional inputs are echoed to the client so the page keeps
     * them, and then the service's pick JSON for the same inputs is added.
     */
    @Override
    public PageResult preparePick(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // A missing unitId, type or value becomes null and a missing isWorkflow becomes false;
        // those defaults are what the service sees.
        UUID unitId = JsonUtil.getUuid(args, "unitId", null);
        boolean isWorkflow = JsonUtil.getBoolean(args, "isWorkflow", false);
        String type = JsonUtil.getString(args, "type", null);
        String value = JsonUtil.getString(args, "value", null);
        PageResult result = new PageResult();
        result.putClientValue("unitId", unitId);
        result.putClientValue("isWorkflow", isWorkflow);
        result.putClientValue("type", type);
        result.putClientValue("value", value);
        result.putAllClientValue(UserHome.getService().getUserPickJson(sc, unitId, isWorkflow, type, value));
        return result;
    }

    /**
     * Always acts on the session user from the ServiceContext, not on an id from the arguments.
     * With no isOnGuard argument, the flag is set to true.
     */
    @Override
    public DataResult setOnGuard(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        boolean isOnGuard = JsonUtil.getBoolean(args, "isOnGuard", true);
        UserHome.getService().setOnGuard(sc, sc.getUserId(), isOnGuard);
        return null;
    }

    /**
     * Takes no arguments. Every key of the service's JSON is copied into the returned DataResult.
     */
    @Override
    public DataResult checkPassword(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject json = UserHome.getService().checkPassword(sc);
        return new DataResult().putAll(json);
    }
}
