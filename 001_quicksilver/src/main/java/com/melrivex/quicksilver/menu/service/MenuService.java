package com.melrivex.quicksilver.menu.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.model.MenuModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;

/**
 * Tree service for MenuModel. getMenuJson has two overloads: one takes only the context, the other
 * a specific role id. The unit lifecycle methods receive Unit objects, and the update variant gets
 * both the new and the old Unit.
 */
public interface MenuService extends TreeEntityService<MenuModel> {
	
	/**
	 * 初始化菜单。
	 * @param sc ServiceContext。
	 */
	public void initialize(ServiceContext sc);
	
	/**
	 * 获取指定名称的菜单。
	 * @param sc ServiceContext。
	 * @param code 菜单编码。
	 * @return MenuModel。
	 */
	public MenuModel getItem(ServiceContext sc, String code);
	
	/**
	 * 获取菜单JSON数据。
	 * @param sc ServiceContext。
	 * @return JSON数据。
	 */
	public JSONArray getMenuJson(ServiceContext sc);
	
	/**
	 * 获取菜单JSON数据。
	 * @param sc ServiceContext。
	 * @param parentId 上级菜单的ID。
	 * @return JSON数据。
	 */
	public JSONArray getMenuJson(ServiceContext sc, UUID parentId);
	
	/**
	 * 获取模组字典的JSON数据。
	 * @param sc ServiceContext。
	 * @return 模组字典的JSON数据。
	 */
	public JSONArray getModuleDropdownJson(ServiceContext sc);
	
	/**
	 * 获取模组标记的图片字节数组。
	 * @param sc ServiceContext。
	 * @param moduleId 模组ID。
	 * @return 模组标记的图片字节数组。
	 */
	public byte[] getModuleTextImageBytes(ServiceContext sc, UUID moduleId);
	
	/**
	 * 获取菜单JSON数据。
	 * @param sc ServiceContext。
	 * @return 菜单JSON数据。
	 */
	public JSONArray getTreeJsonForExport(ServiceContext sc);
	
	/**
	 * 获取指定菜单的Sql脚本text。
	 * @param sc ServiceContext。
	 * @param menuIds 菜单ID列表。
	 * @return Sql脚本text。
	 */
	public String getSqlText(ServiceContext sc, UUID[] menuIds);
	
	/**
	 * 获取指定角色的菜单和权限配置Json。
	 * @param sc ServiceContext。
	 * @param roleId 角色ID。
	 * @return JSONArray。
	 */
	public JSONArray getRoleMenuConfigJson(ServiceContext sc, UUID roleId);
	
	/**
	 * 设置指定角色的菜单权限。
	 * @param sc ServiceContext。
	 * @param roleId 角色ID。
	 * @param menuIds 菜单ID。
	 */
	public void setRoleMenus(ServiceContext sc, UUID roleId, UUID[] menuIds);
	
	/**
	 * 获取工作台菜单配置Json。
	 * @param sc ServiceContext。
	 * @param userId 用户ID。
	 * @return JSONArray。
	 */
	public JSONArray getUserWorkbenchConfigJson(ServiceContext sc, UUID userId);
	
	/**
	 * Returns a JSONArray for the given role id. It takes the same arguments as
	 * getUserWorkbenchConfigJson.
	 */
	public JSONArray getRoleWorkbenchConfigJson(ServiceContext sc, UUID roleId);
	
	/**
	 * 设置工作台菜单。
	 * @param sc ServiceContext。
	 * @param entityId 用户ID或角色ID。
	 * @param isUser 是否针对用户（否则针对角色）。
	 * @param menuIds 菜单ID数组。
	 */
	public void setWorkbenchMenus(ServiceContext sc, UUID entityId, boolean isUser, UUID[] menuIds);
	
	/**
	 * 添加Page引用。
	 * @param sc ServiceContext。
	 * @param pageId PageId。
	 * @param moduleId 所属模块的MenuId。
	 */
	public void addPageToMenu(ServiceContext sc, UUID pageId, UUID moduleId);
	
	/**
	 * 执行Unit创建后的生命周期方法。
	 * @param sc ServiceContext。
	 * @param unit Unit。
	 */
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);
	
	/**
	 * 执行Unit更新后的生命周期方法。
	 * @param sc ServiceContext。
	 * @param oldUnit 旧的Unit对象。
	 * @param newUnit 新的Unit对象。
	 */
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);
	
}
