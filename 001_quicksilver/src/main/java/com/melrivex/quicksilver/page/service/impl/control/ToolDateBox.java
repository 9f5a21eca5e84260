/*
 * Writes a date box's JSON, with the type choosing the format: "DateBox-Date" gives yyyy-MM-dd,
 * and any other type, which from ToolBarUtil is "DateBox-DateTime", gives yyyy-MM-dd HH:mm:ss. A
 * positive width becomes a style. Name, default value and change handler are written only when
 * non-empty, with the name sent as a hint.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import org.json.JSONObject;

public class ToolDateBox implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		boolean isDate = "DateBox-Date".equals(toolItem.getType());
		JsonUtil.put(js, "control", "DateBox");
		JsonUtil.put(js, "format", (isDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss"));
		if (toolItem.getWidth() > 0)
			JsonUtil.put(js, "style", "width:" + toolItem.getWidth());
		if (!StringUtil.isEmpty(toolItem.getName()))
			JsonUtil.put(js, "hint", toolItem.getName());
		if (!StringUtil.isEmpty(toolItem.getDefaultValue()))
			JsonUtil.put(js, "value", toolItem.getDefaultValue());
		if (!StringUtil.isEmpty(toolItem.getDefaultEventHandler()))
			JsonUtil.put(js, "onchange", toolItem.getDefaultEventHandler());
	}
}
