/*
 * Action contract for work items beyond the generic entity actions. It covers preparing a submit
 * page, fetching handling and homepage to-do data, and the finish, draw, transfer and clone
 * operations. Only prepareSubmit returns a PageResult; the rest return a DataResult.
 */
package com.melrivex.quicksilver.wfinstance.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

public interface WorkItemAction extends EntityAction<WorkItemModel> {
    public PageResult prepareSubmit(ActionContext ac);

    public DataResult getHandleInformation(ActionContext ac);

    public DataResult getHomepageTodoListData(ActionContext ac);

    public DataResult finish(ActionContext ac);

    public DataResult draw(ActionContext ac);

    public DataResult transfer(ActionContext ac);

    public DataResult clone(ActionContext ac);
}
