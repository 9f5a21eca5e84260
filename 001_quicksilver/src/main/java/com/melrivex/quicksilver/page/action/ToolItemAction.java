/*
 * Adds property operations to the generic ToolItemModel entity actions: preparing a property list
 * page, then reading, saving, deleting and exporting a tool item's properties, the export as a
 * file.
 */
package com.melrivex.quicksilver.page.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.page.model.ToolItemModel;

public interface ToolItemAction extends EntityAction<ToolItemModel> {
    PageResult preparePropertyList(ActionContext ac);
    DataResult getProperties(ActionContext ac);
    DataResult setProperties(ActionContext ac);
    DataResult deleteProperties(ActionContext ac);
    FileResult exportProperties(ActionContext ac);
}
