/*
 * Action contract for workflow processes on top of the generic entity actions. It covers starting
 * a process, suspending, resuming or terminating one, and building chart, history and per-entity
 * list data. prepareChartAndDetail returns a PageResult; every other call returns a DataResult.
 */
package com.melrivex.quicksilver.wfinstance.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

public interface WfProcessAction extends EntityAction<WfProcessModel> {
    public DataResult createAndStart(ActionContext ac);

    public DataResult suspend(ActionContext ac);

    public DataResult resume(ActionContext ac);

    public DataResult terminate(ActionContext ac);

    public PageResult prepareChartAndDetail(ActionContext ac);

    public DataResult prepareDetail(ActionContext ac);

    public DataResult getEntityProcessListJson(ActionContext ac);
}
