/*
 * Holds one menu tree entry as key-value data on the inherited model. Each property is stored
 * under an F-prefixed key such as FName or FPageId and read back through a typed getter. Instances
 * come from one of three sources: empty, from a Record, ResultSet or JSONObject through the
 * matching parent constructor, or from the four-argument constructor, which fills in defaults for
 * a new entry. Name, icon, page, arguments, function name and the enabled and licensed flags have
 * setters. The sub-menu, query schema and tab settings can only be read here.
 */
package com.melrivex.quicksilver.menu.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

//@start-print

/**
 * 菜单Model。
 */
public class MenuModel extends TreeEntityModel {
	private static final long serialVersionUID = 1L;
	
	public MenuModel() {
		super();
	}
	
	public MenuModel(Record r) {
		super(r);
	}
	
	public MenuModel(ResultSet rs) {
		super(rs);
	}
	
	public MenuModel(JSONObject json) {
		super(json);
	}
	
	/**
	 * Runs the implicit no-argument parent constructor, then writes the given name, icon, page and
	 * parent and turns the enabled and licensed flags on, so a menu made this way is active
	 * without further setup.
	 */
	public MenuModel(String name, String icon, UUID pageId, UUID parentId) {
		this.setName(name);
		this.setIcon(icon);
		this.setPageId(pageId);
		this.setParentId(parentId);
		this.setEnabled(true);
		this.setLicensed(true);
		this.setIndex(999999); //尾部
	}
	
	public String getName() {
		return this.getString("FName");
	}
	
	public void setName(String name) {
		this.put("FName", name);
	}
	
	public String getIcon() {
		return this.getString("FIcon");
	}
	
	public void setIcon(String icon) {
		this.put("FIcon", icon);
	}
	
	public UUID getPageId() {
		return this.getUuid("FPageId");
	}
	
	public void setPageId(UUID pageId) {
		this.put("FPageId", pageId);
	}
	
	public String getArguments() {
		return this.getString("FArguments");
	}
	
	public void setArguments(String arguments) {
		this.put("FArguments", arguments);
	}
	
	public String getFunctionName() {
		return this.getString("FFunctionName");
	}
	
	public void setFunctionName(String functionName) {
		this.put("FFunctionName", functionName);
	}
	
	/**
	 * Only the four-argument constructor sets this and FLicensed to true; entries loaded from a
	 * Record, ResultSet or JSONObject carry whatever the source holds.
	 */
	public boolean getEnabled() {
		return this.getBoolean("FEnabled");
	}
	
	public void setEnabled(boolean enabled) {
		this.put("FEnabled", enabled);
	}
	
	public boolean getLicensed() {
		return this.getBoolean("FLicensed");
	}
	
	public void setLicensed(boolean licensed) {
		this.put("FLicensed", licensed);
	}
	
	/**
	 * 获取子菜单来源。
	 * @return 子菜单来源。
	 */
	public String getSubMenuSource() {
		return this.getString("FSubMenuSource");
	}
	
	/**
	 * 获取子菜单的取值所根据的Routine名称。
	 * @return Routine名称。
	 */
	public String getSubMenuRoutine() {
		return this.getString("FSubMenuRoutine");
	}
	
	/**
	 * 获取是否替换为子菜单。
	 * @return 是否替换为子菜单。
	 */
	public boolean isReplaceByChildren() {
		return this.getBoolean("FReplaceByChildren");
	}
	
	/**
	 * 获取是否隐藏查询面板。
	 * @return 是否隐藏查询面板。
	 */
	public boolean isQueryFormHidden() {
		return this.getBoolean("FQueryFormHidden");
	}
	
	/**
	 * 获取载入的查询方案ID。
	 * @return 载入的查询方案ID。
	 */
	public UUID getQuerySchemaId() {
		return this.getUuid("FQuerySchemaId");
	}
	
	/**
	 * 获取是否锁定查询方案。
	 * @return 是否锁定查询方案。
	 */
	public boolean isQuerySchemaLocked() {
		return this.getBoolean("FQuerySchemaLocked");
	}
	
	/**
	 * 获取是否在Tab标签上显示菜单名称。
	 * @return 是否在Tab标签上显示菜单名称。
	 */
	public boolean showMenuNameInTab() {
		return this.getBoolean("FShowMenuNameInTab");
	}
	
	/**
	 * 获取Tab标题来源。
	 * @return Tab标题来源。
	 */
	public String getTabTitleSource() {
		return this.getString("FTabTitleSource");
	}
	
	/**
	 * 获取Tab标题。
	 * @return Tab标题。
	 */
	public String getTabTitle() {
		return this.getString("FTabTitle");
	}
	
	/**
	 * 获取是否总是打开新的Tab。
	 * @return 是否总是打开新的Tab。
	 */
	public boolean isAlwaysOpenNewTab() {
		return this.getBoolean("FAlwaysOpenNewTab");
	}
	
}

//@end-print
