/*
 * Action contract for users: the generic entity actions plus changing, resetting and checking
 * passwords, enabling users, guard status and picking. Methods returning PageResult prepare pages,
 * and the others return DataResult to the client.
 */
package com.melrivex.quicksilver.user.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.user.model.UserModel;

public interface UserAction extends EntityAction<UserModel> {

    public PageResult prepareModifyPassword(ActionContext ac);

    public DataResult modifyPassword(ActionContext ac);

    public DataResult sendPasswordResetEmail(ActionContext ac);

    public PageResult preparePasswordReset(ActionContext ac);

    public DataResult resetPassword(ActionContext ac);

    public DataResult setEnabled(ActionContext ac);

    public PageResult preparePick(ActionContext ac);

    public DataResult setOnGuard(ActionContext ac);

    public DataResult checkPassword(ActionContext ac);

}
