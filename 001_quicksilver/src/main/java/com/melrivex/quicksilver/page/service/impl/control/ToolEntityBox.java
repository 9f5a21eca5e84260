/*
 * Writes an entity box's JSON. The entity type is the code of the unit named by the item's entity
 * unit id, looked up through the unit DAO. Select, view and before-drop events go to fixed client
 * handlers. Width, hint and change handler follow the same rules as the date box.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.unit.UnitHome;

import org.json.JSONObject;

public class ToolEntityBox implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		DaoContext dc = sc.getDaoContext();
		JsonUtil.put(js, "control", "EntityBox");
		// The lookup result is used without a null check, so the item's entity unit id must
		// resolve to an existing unit.
		JsonUtil.put(js, "entityType", UnitHome.getDao().getItem(dc, toolItem.getEntityUnitId()).getCode());
		JsonUtil.put(js, "onselect", "CommonBusiness.doEntityBoxSelect");
		JsonUtil.put(js, "onview", "CommonBusiness.doEntityBoxView");
		JsonUtil.put(js, "onbeforedrop", "CommonBusiness.doEntityBoxBeforeDrop");
		if (toolItem.getWidth() > 0)
			JsonUtil.put(js, "style", "width:" + toolItem.getWidth());
		if (!StringUtil.isEmpty(toolItem.getName()))
			JsonUtil.put(js, "hint", toolItem.getName());
		if (!StringUtil.isEmpty(toolItem.getDefaultEventHandler()))
			JsonUtil.put(js, "onchange", toolItem.getDefaultEventHandler());
	}
}
