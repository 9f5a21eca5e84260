/*
 * Action contract for workflow activities that adds one call to the generic entity actions,
 * setting an instant timeout on an activity.
 */
package com.melrivex.quicksilver.wfinstance.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;

public interface WfActivityAction extends EntityAction<WfActivityModel> {
    public DataResult setInstantActivityTimeout(ActionContext ac);
}
