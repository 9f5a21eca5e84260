/*
 * Builds the JSON array that describes mobile menu items. It walks the menus returned by the DAO's
 * getRoleMenus, called with a null second argument, and turns each one into an object with its
 * text, icon, function name and group. A menu linked to a page also gets that page's code and,
 * where they apply, page arguments for the query schema.
 */
package com.melrivex.quicksilver.menu.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MobileMenuHome;
import com.melrivex.quicksilver.menu.dao.MobileMenuDao;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;
import com.melrivex.quicksilver.menu.service.MobileMenuService;
import com.melrivex.quicksilver.page.PageHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileMenuServiceImpl extends TreeEntityServiceImpl<MobileMenuModel> implements MobileMenuService {

	public MobileMenuServiceImpl() {
		super(MobileMenuHome.UNIT_ID, MobileMenuModel.class);
	}

	@Override
	public JSONArray getItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		MobileMenuDao dao = MobileMenuHome.getDao();
		JSONArray items = new JSONArray();
		// Output order follows the order the DAO returns, and each menu yields exactly one item.
		for (MobileMenuModel menu : dao.getRoleMenus(dc, null)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "text", menu.getName());
			JsonUtil.put(item, "icon", menu.getIcon());
			JsonUtil.put(item, "functionName", menu.getFunctionName());
			// Group comes from the FParentName column read off the row, not from a typed getter.
			JsonUtil.put(item, "group", menu.getString("FParentName"));
			UUID pageId = menu.getPageId();
			if (pageId != null) {
				// Costs one page lookup per menu that has a page; menus without a page get no
				// pageCode and no pageArgs.
				JsonUtil.put(item, "pageCode", PageHome.getDao().getItem(dc, pageId).getCode());
				UUID schemaId = menu.getQuerySchemaId();
				if (schemaId != null) {
					// pageArgs is touched only when a schema id or the lock flag applies, so plain
					// page links carry no pageArgs key.
					JsonUtil.put(JsonUtil.ensureJsonObject(item, "pageArgs"), "schemaId", schemaId);
				}
				// The lock flag is checked separately from schemaId, so a locked menu gets the
				// flag even without a schema id.
				if (menu.isQuerySchemaLocked()) {
					JsonUtil.put(JsonUtil.ensureJsonObject(item, "pageArgs"), "isQuerySchemaLocked", true);
				}
			}
			items.put(item);
		}
		return items;
	}

}
