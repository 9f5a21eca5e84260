/*
 * Translates a toolbar item model into the JSON settings of an input box control. fillJson writes
 * the control name and a type looked up from the item's type string. It then adds width, length
 * limit, decimal scale, hint, initial value and change handler only when the item supplies them,
 * so absent settings are left out of the JSON instead of being written as blanks.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ToolInputBox implements ToolItemControl
{
    /**
     * Maps item type strings to the input kind sent to the client; a type that is not listed gets
     * null from get.
     */
    private static final Map<String, String> typeMap = new HashMap<String, String>();
    private static final Set<String> floatTypes = new HashSet<String>();

    static
    {
        typeMap.put("InputBox-BigInt", "int");
        typeMap.put("InputBox-Integer", "int");
        typeMap.put("InputBox-Double", "double");
        typeMap.put("InputBox-Percent", "percent");
        typeMap.put("InputBox-Email", "string");
        typeMap.put("InputBox-Text", "string");
        typeMap.put("InputBox-Url", "string");
        // Only these two types get a scale entry in fillJson.
        floatTypes.add("InputBox-Double");
        floatTypes.add("InputBox-Percent");
    }

    @Override
    public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc)
    {
        JsonUtil.put(js, "control", "InputBox");
        JsonUtil.put(js, "type", typeMap.get(toolItem.getType()));
        // Zero or negative width and size count as unset; for example, width 120 gives style
        // "width:120", with no unit added.
        if (toolItem.getWidth() > 0) {
            JsonUtil.put(js, "style", "width:" + toolItem.getWidth());
        }
        if (toolItem.getSize() > 0) {
            JsonUtil.put(js, "maxLength", toolItem.getSize());
        }
        if (floatTypes.contains(toolItem.getType())) {
            JsonUtil.put(js, "scale", toolItem.getScale());
        }
        if (!StringUtil.isEmpty(toolItem.getName())) {
            JsonUtil.put(js, "hint", toolItem.getName());
        }
        if (!StringUtil.isEmpty(toolItem.getDefaultValue())) {
            JsonUtil.put(js, "value", toolItem.getDefaultValue());
        }
        if (!StringUtil.isEmpty(toolItem.getDefaultEventHandler())) {
            JsonUtil.put(js, "onchange", toolItem.getDefaultEventHandler());
        }
    }
}
