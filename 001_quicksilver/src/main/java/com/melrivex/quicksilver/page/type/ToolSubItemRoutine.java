/*
 * Contract that supplies the sub-items of a toolbar item for a given service context.
 */
package com.melrivex.quicksilver.page.type;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;

public interface ToolSubItemRoutine
{
    Iterable<ToolSubItemModel> getSubItems(ServiceContext sc);
}
