/*
 * Writes a checkbox's JSON: the control name, plus the default value and change handler when each
 * is non-empty; fields the item leaves empty are omitted.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import org.json.JSONObject;

public class ToolCheckBox implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		JsonUtil.put(js, "control", "CheckBox");
		if (!StringUtil.isEmpty(toolItem.getDefaultValue()))
			JsonUtil.put(js, "value", toolItem.getDefaultValue());
		if (!StringUtil.isEmpty(toolItem.getDefaultEventHandler()))
			JsonUtil.put(js, "onchange", toolItem.getDefaultEventHandler());
	}
}
