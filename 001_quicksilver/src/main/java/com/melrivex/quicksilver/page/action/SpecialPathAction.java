/*
 * Adds three operations to the generic SpecialPathModel entity actions: preparing the
 * configuration page, saving the whole configuration, and fetching the full client script.
 */
package com.melrivex.quicksilver.page.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.page.model.SpecialPathModel;

public interface SpecialPathAction extends EntityAction<SpecialPathModel> {
    PageResult prepareConfig(ActionContext ac);
    DataResult saveConfig(ActionContext ac);
    ScriptResult getFullScript(ActionContext ac);
}
