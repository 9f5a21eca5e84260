package com.melrivex.quicksilver.menu.type;

import com.melrivex.quicksilver.menu.model.MenuModel;

import java.util.List;
import java.util.UUID;

/**
 * 子菜单动态查询例程。
 */
public interface SubMenuRoutine {
	
	/**
	 * 查询子菜单
	 * @param menuId 当前菜单ID
	 * @return 子菜单列表
	 */
	public List<MenuModel> getSubMenus(UUID menuId);

}
