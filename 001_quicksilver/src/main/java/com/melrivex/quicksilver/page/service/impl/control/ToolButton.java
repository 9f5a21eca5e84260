/*
 * Writes a toolbar button's JSON: the control name, then icon and text when they are set, then
 * click wiring chosen by the item's handle type. Event, Form, Chart and BatchModify map to fixed
 * client handler names plus the data each needs. JavaScript passes the item's own handler through.
 * getHandlePageJson is also used by ToolComboButton.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import java.util.UUID;

import org.json.JSONObject;

public class ToolButton implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		JsonUtil.put(js, "control", "Button");
		if (!StringUtil.isEmpty(toolItem.getIcon()))
			JsonUtil.put(js, "icon", toolItem.getIcon());
		if (!StringUtil.isEmpty(toolItem.getName()))
			JsonUtil.put(js, "text", toolItem.getName());
		String handleType = toolItem.getHandleType();
		// A null or unrecognized handle type leaves the button with no onclick.
		if ("JavaScript".equals(handleType)) {
			JsonUtil.put(js, "onclick", toolItem.getDefaultEventHandler());
		} else if ("Event".equals(handleType)) {
			JsonUtil.put(js, "onclick", "CommonBusiness.doFireServerEventButtonClick");
			UUID unitId = tbc.getUnitId();
			// validateForm is added only when the toolbar has a unit and the event DAO reports a
			// save-form event for that unit and this item's code.
			if (unitId != null && EntityEventHome.getDao().hasSaveFormEvent(unitId, toolItem.getCode()))
				JsonUtil.put(js, "validateForm", true);
			if (!StringUtil.isEmpty(toolItem.getConfirmMessage()))
				JsonUtil.put(js, "confirmMessage", toolItem.getConfirmMessage());
		} else if ("Form".equals(handleType)) {
			JsonUtil.put(js, "handlePage", getHandlePageJson(sc, toolItem.getHandlePageId()));
			JsonUtil.put(js, "onclick", "CommonBusiness.doOpenFormButtonClick");
		} else if ("Chart".equals(handleType)) {
			JsonUtil.put(js, "chartId", toolItem.getChartId());
			JsonUtil.put(js, "onclick", "CommonBusiness.doOpenChartButtonClick");
		} else if ("BatchModify".equals(handleType)) {
			JsonUtil.put(js, "handlePage", getHandlePageJson(sc, toolItem.getHandlePageId()));
			JsonUtil.put(js, "onclick", "EntityList.doBatchModify");
		}
	}
	
	/**
	 * Asks the page service for the client description of the target page; ToolComboButton calls
	 * this for both items and sub-items.
	 */
	public static JSONObject getHandlePageJson(ServiceContext sc, UUID pageId) {
		return PageHome.getService().getClientItemJson(sc, pageId);
	}
}
