/*
 * Writes the JSON for a toolbar splitter control.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import org.json.JSONObject;

public class ToolSplitter implements ToolItemControl
{
    @Override
    public void fillJson(ServiceContext sc, JSONObject js,
            ToolItemModel toolItem, ToolBarContext tbc)
    {
        JsonUtil.put(js, "control", "Splitter");
        // Any type other than exactly "Splitter-Visible", null included, marks the splitter
        // hidden; the visible type adds no type entry.
        if (!"Splitter-Visible".equals(toolItem.getType())) {
            JsonUtil.put(js, "type", "hidden");
        }
    }
}
