/*
 * Contract by which each toolbar item kind writes its client settings into a supplied JSON object.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import org.json.JSONObject;

public interface ToolItemControl
{
    void fillJson(ServiceContext sc, JSONObject js,
            ToolItemModel toolItem, ToolBarContext tbc);
}
