/*
 * Action contract for business-log entities, adding to the generic entity actions one call that
 * prepares the log list shown beneath a master entity.
 */
package com.melrivex.quicksilver.log.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.log.model.BusinessLogModel;

/**
 * BusinessLog Action接口
 *
 */
public interface BusinessLogAction extends EntityAction<BusinessLogModel> {

    public PageResult prepareSlaveList(ActionContext ac);

}
