/*
 * Holds one mobile menu tree entry as key-value data on the inherited model. Name, icon, page,
 * function name and the enabled and licensed flags are readable and writable under F-prefixed
 * keys, while the query schema id and its lock flag are readable only. Unlike MenuModel there is
 * no constructor that fills defaults, so an entry built empty gets its enabled and licensed values
 * only from explicit setter calls.
 */
package com.melrivex.quicksilver.menu.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

//@start-print

/**
 * 移动菜单Model。
 */
public class MobileMenuModel extends TreeEntityModel {
	private static final long serialVersionUID = 1L;
	
	public MobileMenuModel() {
		super();
	}
	
	public MobileMenuModel(Record r) {
		super(r);
	}
	
	public MobileMenuModel(ResultSet rs) {
		super(rs);
	}
	
	public MobileMenuModel(JSONObject json) {
		super(json);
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
	
	public String getFunctionName() {
		return this.getString("FFunctionName");
	}
	
	public void setFunctionName(String functionName) {
		this.put("FFunctionName", functionName);
	}
	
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
	
	public UUID getQuerySchemaId() {
		return this.getUuid("FQuerySchemaId");
	}
	
	public boolean isQuerySchemaLocked() {
		return this.getBoolean("FQuerySchemaLocked");
	}
	
}

//@end-print
