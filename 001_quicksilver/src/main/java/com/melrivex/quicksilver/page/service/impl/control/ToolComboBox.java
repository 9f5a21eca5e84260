/*
 * Writes a combo box's JSON, including dropdown entries read from the source named by the item's
 * sub-item source. Each source yields value/text pairs, except QuerySchema, which takes a
 * ready-made array from the query schema service. The type string decides whether the box is
 * select-only, and width and size are written only when positive.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolComboBox implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		JsonUtil.put(js, "control", "ComboBox");
		// Both combo types reach this control through ToolBarUtil, so the type is checked here:
		// "ComboBox-SelectOnly" gives true, and "ComboBox-Inputable" gives false.
		JsonUtil.put(js, "selectOnly", "ComboBox-SelectOnly".equals(toolItem.getType()));
		JsonUtil.put(js, "items", getDropdownJson(sc, toolItem, tbc));
		JsonUtil.put(js, "textAsValue", false);
		// For example, width 120 gives the style "width:120" with no unit suffix, while zero or a
		// negative width writes no style.
		if (toolItem.getWidth() > 0)
			JsonUtil.put(js, "style", "width:" + toolItem.getWidth());
		if (toolItem.getSize() > 0)
			JsonUtil.put(js, "maxLength", toolItem.getSize());
		if (!StringUtil.isEmpty(toolItem.getName()))
			JsonUtil.put(js, "emptyText", toolItem.getName());
		if (!StringUtil.isEmpty(toolItem.getDefaultValue()))
			JsonUtil.put(js, "value", toolItem.getDefaultValue());
		if (!StringUtil.isEmpty(toolItem.getDefaultEventHandler()))
			JsonUtil.put(js, "onchange", toolItem.getDefaultEventHandler());
	}
	
	/**
	 * The unit id comes from the toolbar context, not the item. A null or unrecognized source
	 * returns an empty array.
	 */
	private JSONArray getDropdownJson(ServiceContext sc, ToolItemModel item, ToolBarContext tbc) {
		DaoContext dc = sc.getDaoContext();
		UUID unitId = tbc.getUnitId();
		JSONArray json = new JSONArray();
		String source = item.getSubItemSource();
		if ("SubItemTable".equals(source)) {
			for (ToolSubItemModel subItem : ToolSubItemHome.getDao().getItems(dc, item.getId())) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "value", subItem.getCode());
				JsonUtil.put(object, "text", subItem.getName());
				json.put(object);
			}
		} else if ("Sql".equals(source)) {
			// Placeholders in the routine text are replaced from the toolbar's cached placeholder
			// context, giving SQL plus a parameter array for the sub-item DAO.
			ParamSql ps = PlaceHolderUtil.replaceForSql(item.getSubItemRoutine(), tbc.getPlaceHolderContext());
			for (ToolSubItemModel subItem : ToolSubItemHome.getDao().getItems(dc, ps.getSql(), ps.getParameterArray())) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "value", subItem.getCode());
				JsonUtil.put(object, "text", subItem.getName());
				json.put(object);
			}
		} else if ("QuerySchema".equals(source)) {
			// The service's array replaces the empty local one entirely.
			json = QuerySchemaHome.getService().getComboBoxItemsJson(sc, unitId, false);
		} else if ("EditType".equals(source)) {
			for (EditModel edit : EditHome.getDao().getItems(dc, unitId)) {
				JSONObject object = new JSONObject();
				// Edit types use their id as the value, while bills below use their template file
				// and dictionary items their stored value.
				JsonUtil.put(object, "value", edit.getId());
				JsonUtil.put(object, "text", edit.getName());
				json.put(object);
			}
		} else if ("Bill".equals(source)) {
			for (BillModel bill : BillHome.getDao().getVisibleItems(dc, unitId)) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "value", bill.getTemplateFile());
				JsonUtil.put(object, "text", bill.getName());
				json.put(object);
			}
		} else if ("Dictionary".equals(source)) {
			// Every dictionary item is listed here, including disabled ones, unlike
			// ToolComboButton's Dictionary branch.
			for (DictionaryItemModel model : DictionaryItemHome.getDao().getItems(dc, item.getDictoinaryId())) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "value", model.getValue());
				JsonUtil.put(object, "text", model.getText());
				json.put(object);
			}
		}
		
		return json;
	}
}
