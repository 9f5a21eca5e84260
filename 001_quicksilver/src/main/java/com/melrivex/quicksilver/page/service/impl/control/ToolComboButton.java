/*
 * Writes a drop-only combo button's JSON: the same handle-type click wiring as ToolButton plus a
 * dropdown list. SubItemTable, JavaClass and Sql sources yield sub-item models that go through one
 * shared loop. EditType, QuerySchema, Bill and Dictionary build entries directly. Entries use "id"
 * and "text" keys, where ToolComboBox uses "value". In the shared loop, a sub-item can become a
 * splitter, be disabled by a condition, get its own click wiring, or expand into one entry per
 * visible bill.
 */
package com.melrivex.quicksilver.page.service.impl.control;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.page.type.ToolSubItemRoutine;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolComboButton implements ToolItemControl {
	
	@Override
	public void fillJson(ServiceContext sc, JSONObject js, ToolItemModel toolItem, ToolBarContext tbc) {
		JsonUtil.put(js, "control", "ComboButton");
		JsonUtil.put(js, "dropOnly", true);
		JsonUtil.put(js, "items", getDropdownJson(sc, toolItem, tbc));
		if (!StringUtil.isEmpty(toolItem.getIcon()))
			JsonUtil.put(js, "icon", toolItem.getIcon());
		if (!StringUtil.isEmpty(toolItem.getName()))
			JsonUtil.put(js, "text", toolItem.getName());
		String handleType = toolItem.getHandleType();
		// As in ToolButton, a null or unrecognized handle type writes no onclick.
		if ("JavaScript".equals(handleType)) {
			JsonUtil.put(js, "onclick", toolItem.getDefaultEventHandler());
		} else if ("Event".equals(handleType)) {
			JsonUtil.put(js, "onclick", "CommonBusiness.doFireServerEventButtonClick");
			UUID unitId = tbc.getUnitId();
			if (unitId != null && EntityEventHome.getDao().hasSaveFormEvent(unitId, toolItem.getCode()))
				JsonUtil.put(js, "validateForm", true);
			if (!StringUtil.isEmpty(toolItem.getConfirmMessage()))
				JsonUtil.put(js, "confirmMessage", toolItem.getConfirmMessage());
		} else if ("Form".equals(handleType)) {
			JsonUtil.put(js, "handlePage", ToolButton.getHandlePageJson(sc, toolItem.getHandlePageId()));
			JsonUtil.put(js, "onclick", "CommonBusiness.doOpenFormButtonClick");
		} else if ("Chart".equals(handleType)) {
			JsonUtil.put(js, "chartId", toolItem.getChartId());
			JsonUtil.put(js, "onclick", "CommonBusiness.doOpenChartButtonClick");
		} else if ("BatchModify".equals(handleType)) {
			JsonUtil.put(js, "handlePage", ToolButton.getHandlePageJson(sc, toolItem.getHandlePageId()));
			JsonUtil.put(js, "onclick", "EntityList.doBatchModify");
		}
	}
	
	private JSONArray getDropdownJson(ServiceContext sc, ToolItemModel item, ToolBarContext tbc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		UUID userId = tbc.getUserId();
		UUID unitId = tbc.getUnitId();
		String source = item.getSubItemSource();
		
		// Stays null for the sources that build entries directly, which skips the shared loop
		// below. A null or unknown source therefore returns an empty array.
		Iterable<ToolSubItemModel> subItems = null;
		if ("SubItemTable".equals(source)) {
			subItems = ToolSubItemHome.getDao().getItems(dc, item.getId());
		} else if ("JavaClass".equals(source)) {
			// The item's routine string is passed to ReflectUtil.newInstance to create a
			// ToolSubItemRoutine, which then supplies the sub-items from the toolbar's service
			// context.
			ToolSubItemRoutine routine = (ToolSubItemRoutine)ReflectUtil.newInstance(ToolSubItemRoutine.class, item.getSubItemRoutine());
			subItems = routine.getSubItems(tbc.getServiceContext());
		} else if ("Sql".equals(source)) {
			ParamSql ps = PlaceHolderUtil.replaceForSql(item.getSubItemRoutine(), tbc.getPlaceHolderContext());
			subItems = ToolSubItemHome.getDao().getItems(dc, ps.getSql(), ps.getParameterArray());
		} else if ("EditType".equals(source)) {
			// The edit service's array replaces the local one entirely.
			json = EditHome.getService().getDropdownJson(sc, unitId);
		} else if ("QuerySchema".equals(source)) {
			// Only schemas the DAO reports as visible for this user and unit are listed.
			for (QuerySchemaModel schema : QuerySchemaHome.getDao().getVisibleItems(dc, userId, unitId)) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "id", schema.getId());
				JsonUtil.put(object, "text", schema.getName());
				json.put(object);
			}
		} else if ("Bill".equals(source)) {
			for (BillModel bill : BillHome.getDao().getVisibleItems(dc, unitId)) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "id", bill.getTemplateFile());
				JsonUtil.put(object, "text", bill.getName());
				json.put(object);
			}
		} else if ("Dictionary".equals(source)) {
			for (DictionaryItemModel model : DictionaryItemHome.getDao().getItems(dc, item.getDictoinaryId())) {
				// Disabled dictionary items are left out of the dropdown.
				if (!model.isEnabled())
					continue;
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "id", model.getValue());
				JsonUtil.put(object, "text", model.getText());
				json.put(object);
			}
		}
		
		if (subItems != null) {
			for (ToolSubItemModel subItem : subItems) {
				JSONObject object = new JSONObject();
				String name = subItem.getName();
				// A sub-item named exactly "-" becomes a splitter entry, with no id, text or
				// handler.
				if ("-".equals(name)) {
					JsonUtil.put(object, "splitter", true);
					json.put(object);
					continue;
				}
				JsonUtil.put(object, "id", subItem.getCode());
				JsonUtil.put(object, "text", name);
				if (!StringUtil.isEmpty(subItem.getIcon()))
					JsonUtil.put(object, "icon", subItem.getIcon());
				// The entry is marked disabled only when the enable condition evaluates to false;
				// true is passed as the fallback value.
				if (!tbc.getPlaceHolderContext().evalBoolean(subItem.getEnableCondition(), true))
					JsonUtil.put(object, "disabled", true);
				String handleType = subItem.getHandleType();
				// Sub-items have no JavaScript branch. Any other handle type falls back to the
				// sub-item's own event handler when one is set. Chart puts the chart id under
				// "name" rather than "chartId".
				if ("Event".equals(handleType)) {
					JsonUtil.put(object, "onclick", "CommonBusiness.doFireServerEventButtonClick");
					if (unitId != null && EntityEventHome.getDao().hasSaveFormEvent(unitId, subItem.getCode()))
						JsonUtil.put(object, "validateForm", true);
					if (!StringUtil.isEmpty(subItem.getConfirmMessage()))
						JsonUtil.put(object, "confirmMessage", subItem.getConfirmMessage());
				} else if ("Form".equals(handleType)) {
					JsonUtil.put(object, "handlePage", ToolButton.getHandlePageJson(sc, subItem.getHandlePageId()));
					JsonUtil.put(object, "onclick", "CommonBusiness.doOpenFormButtonClick");
				} else if ("Chart".equals(handleType)) {
					JsonUtil.put(object, "name", subItem.getChartId());
					JsonUtil.put(object, "onclick", "CommonBusiness.doOpenChartButtonClick");
				} else if (!StringUtil.isEmpty(subItem.getEventHandler())) {
					JsonUtil.put(object, "onclick", subItem.getEventHandler());
				}
				
				// With Bill expand mode, one entry is produced per visible bill of the unit. If
				// the unit has no bills, the original entry is kept.
				if (!"Bill".equals(subItem.getExpandMode()))
					json.put(object);
				else {
					// Bills are queried again for each expanding sub-item; for example, three such
					// sub-items and two bills produce six entries.
					List<BillModel> bills = BillHome.getDao().getVisibleItems(dc, unitId);
					if (bills.isEmpty())
						json.put(object);
					else {
						// The template is read once, before the loop, and is used only when there
						// is more than one bill.
						String template = TextResourceHome.getText("Qs.ToolItem.BillPrintTemplate");
						for (BillModel bill : bills) {
							// Each bill gets its own copy of the entry, so setting "name" to the
							// bill id does not touch the others.
							JSONObject clone = JsonUtil.clone(object);
							JsonUtil.put(clone, "name", bill.getId());
							// Text is rewritten only when bills.size() > 1, with ${0} in the
							// template replaced by the bill name. Otherwise the clone keeps the
							// sub-item's text.
							if (bills.size() > 1) {
								String text = StringUtil.replace(template, "${0}", bill.getName());
								JsonUtil.put(clone, "text", text);
							}
							json.put(clone);
						}
					}
				}
			}
		}
		return json;
	}
}
