/*
 * Declares the page operations called with an ActionContext, on top of the generic PageModel
 * entity actions. They cover looking up a client item by page code, adding a page to a menu,
 * generating and showing slave pages, and fetching the full client script.
 */
package com.melrivex.quicksilver.page.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.page.model.PageModel;

public interface PageAction extends EntityAction<PageModel> {
    DataResult getClientItemJson(ActionContext ac);
    DataResult addToMenu(ActionContext ac);
    PageResult prepareSlavePageGenerate(ActionContext ac);
    DataResult generateSlavePage(ActionContext ac);
    DataResult getSlavePages(ActionContext ac);
    DataResult setVisibleSlavePages(ActionContext ac);
    ScriptResult getFullScript(ActionContext ac);
    /**
     * The client item of the page named by "pageCode" (as getClientItemJson). Reached without a
     * session check.
     */
    DataResult getInformation(ActionContext ac);
}
