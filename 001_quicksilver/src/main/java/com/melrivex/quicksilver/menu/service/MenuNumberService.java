package com.melrivex.quicksilver.menu.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Each menu maps to an array with one count per definition of that menu, in definition order.
 * getNumbersAndUnitIds reads stored collection data. getNumbers collects fresh counts for the
 * given units. pushNumbers sends only menus whose counts changed.
 */
public interface MenuNumberService extends EntityService<MenuNumberModel> {
	
	/**
	 * 获取菜单序数字段的备选项目。
	 * @param sc ServiceContext。
	 * @param menuId 菜单ID。
	 * @return JSONObject。
	 */
	public JSONObject getFieldInfo(ServiceContext sc, UUID menuId);
	
	/**
	 * 获取当前用户的所有菜单序数及菜单序数所属的Unit的ID。
	 * @param sc ServiceContext。
	 * @return JSONObject，包括：menuNumbers（JSONObject格式，{菜单ID，[菜单1序数，菜单2序数，...]}形式），menuNumberProperties（JSONObject格式，其value是menuNumbers对应的菜单项的属性），menuNumberUnitIds（数组格式）。
	 */
	public JSONObject getNumbersAndUnitIds(ServiceContext sc);
	
	/**
	 * 获取指定Unit的序数。
	 * @param sc ServiceContext。
	 * @param unitIds Unit的ID列表。
	 * @return JSONObject（{菜单ID，[菜单1序数，菜单2序数，...]}形式）。
	 */
	public JSONObject getNumbers(ServiceContext sc, UUID[] unitIds);
	
	/**
	 * 推送菜单序数。
	 * @param sc ServiceContext。
	 */
	public void pushNumbers(ServiceContext sc);
	
}
