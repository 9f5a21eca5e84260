package com.melrivex.quicksilver.user.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.user.model.OnlineUserModel;

/**
 * Session lifecycle actions: the login page, login and logout, kicking out other sessions, and the
 * main frame shown after login.
 */
public interface OnlineUserAction extends EntityAction<OnlineUserModel> {

    public PageResult prepareLogin(ActionContext ac);

    public DataResult login(ActionContext ac);

    public DataResult logout(ActionContext ac);

    public DataResult kickOut(ActionContext ac);

    public PageResult prepareMainFrame(ActionContext ac);

    public DataResult getCurrentUserInformation(ActionContext ac);

    public DataResult getUserId(ActionContext ac);

    /**
     * Whether the request's session is logged in ("online"). Reached without a session check.
     */
    public DataResult isOnline(ActionContext ac);

    /**
     * The client's answer to the server's handshake: records that a logged-in session is still
     * used ("online" tells whether it is). Reached without a session check.
     */
    public DataResult respondHandshake(ActionContext ac);

}
