/*
 * Action contract for deputies that inherits the generic entity actions for DeputyModel and adds
 * an add call driven by the request context.
 */
package com.melrivex.quicksilver.wfinstance.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;

public interface DeputyAction extends EntityAction<DeputyModel> {
    public DataResult add(ActionContext ac);
}
