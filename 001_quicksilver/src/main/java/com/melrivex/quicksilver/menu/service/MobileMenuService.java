/*
 * Declares the mobile menu tree service: the inherited tree entity operations plus one call
 * returning the menu items as a JSONArray.
 */
package com.melrivex.quicksilver.menu.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;

import org.json.JSONArray;

public interface MobileMenuService extends TreeEntityService<MobileMenuModel> {
	
	/**
	 * 获取菜单数据项。
	 * @param sc ServiceContext。
	 * @return JSONArray。
	 */
	public JSONArray getItemsJson(ServiceContext sc);
	
}
