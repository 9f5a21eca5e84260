/*
 * Declares remote API test case operations: the inherited entity operations plus a step that
 * prepares a run and one that performs it.
 */
package com.melrivex.quicksilver.integration.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;

/**
 * 远程API测试用例操作接口
 *
 */
public interface RemoteApiTestCaseAction extends EntityAction<RemoteApiTestCaseModel> {

    PageResult prepareRun(ActionContext context);

    /**
     * Returns the remote API response as text.
     */
    DataResult run(ActionContext context);

}
