/*
 * Entity for one entry beneath a toolbar item, linked to it by FToolItemId and holding code, icon,
 * name, expand mode, index, event handler, conditions and handling settings as columns.
 * ToolSubItemDaoImpl builds these rows, sorts them by FIndex within a tool item, and checks FCode
 * for uniqueness per tool item.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ToolSubItemModel extends EntityModel {

	private static final long serialVersionUID = -7320966412519820483L;

	/**
	 * Sets nothing, so expand mode stays unset here, unlike in the three-argument constructor.
	 */
	public ToolSubItemModel() {
	}

	public ToolSubItemModel(Record r) {
		super(r);
	}

	public ToolSubItemModel(ResultSet rs) {
		super(rs);
	}

	public ToolSubItemModel(JSONObject json) {
		super(json);
	}

	/**
	 * Sets the link, code and index for a new sub-item and defaults expand mode to "None"; all
	 * other columns are left unset.
	 */
	public ToolSubItemModel(UUID toolItemId, String code, int index) {
		this.setToolItemId(toolItemId);
		this.setCode(code);
		this.setIndex(index);
		this.setExpandMode("None");
	}

	public UUID getToolItemId() {
		return this.getUuid("FToolItemId");
	}

	public void setToolItemId(UUID toolItemId) {
		this.put("FToolItemId", toolItemId);
	}

	/**
	 * isDuplicated in the DAO checks this code for uniqueness among sub-items of the same tool
	 * item.
	 */
	public String getCode() {
		return this.getString("FCode");
	}

	public void setCode(String code) {
		this.put("FCode", code);
	}

	public String getIcon() {
		return this.getString("FIcon");
	}

	public void setIcon(String icon) {
		this.put("FIcon", icon);
	}

	public String getName() {
		return this.getString("FName");
	}

	public void setName(String name) {
		this.put("FName", name);
	}

	public String getExpandMode() {
		return this.getString("FExpandMode");
	}

	public void setExpandMode(String expandMode) {
		this.put("FExpandMode", expandMode);
	}

	/**
	 * Sub-item queries sort on this index within each tool item, so equal values leave their
	 * relative order up to the database.
	 */
	public int getIndex() {
		return this.getInt("FIndex");
	}

	public void setIndex(int index) {
		this.put("FIndex", index);
	}

	public String getEventHandler() {
		return this.getString("FEventHandler");
	}

	public void setEventHandler(String eventHandler) {
		this.put("FEventHandler", eventHandler);
	}

	public Object getVisibleCondition() {
		return this.getString("FVisibleCondition");
	}

	public String getEnableCondition() {
		return this.getString("FEnableCondition");
	}

	/**
	 * Handle type is read and written as plain text; the values it may take are not checked here.
	 */
	public String getHandleType() {
		return this.getString("FHandleType");
	}

	public void setHandleType(String handleType) {
		this.put("FHandleType", handleType);
	}

	public UUID getHandlePageId() {
		return this.getUuid("FHandlePageId");
	}

	public UUID getChartId() {
		return this.getUuid("FChartId");
	}

	public String getConfirmMessage() {
		return this.getString("FConfirmMessage");
	}

}
