/*
 * Entity for one toolbar item on a page, held as columns. It carries the owning page, code and
 * control type, layout values (align, index, width), display text and enable/visible conditions,
 * plus settings for sub-items, handling, confirmation and linked dictionary, entity unit or chart.
 * Sub-items refer back to an item through FToolItemId. When sub-items are listed for a page, they
 * are ordered by this item's align and then index.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ToolItemModel extends EntityModel {

	private static final long serialVersionUID = -7320966412519820483L;

	/**
	 * Only new items get these defaults of width 0 and "right" alignment; the copying constructors
	 * keep whatever their source holds.
	 */
	public ToolItemModel() {
		this.setWidth(0);
		this.setAlign("right");
	}

	public ToolItemModel(Record r) {
		super(r);
	}

	public ToolItemModel(ResultSet rs) {
		super(rs);
	}

	public ToolItemModel(JSONObject json) {
		super(json);
	}

	public ToolItemModel(UUID pageId, String code, String control, int index) {
		// Calling this() first applies the width and align defaults before the given values are
		// stored.
		this();
		this.setPageId(pageId);
		this.setCode(code);
		// The control argument is stored as FType, so getType returns it.
		this.setType(control);
		this.setIndex(index);
	}

	public UUID getPageId() {
		return this.getUuid("FPageId");
	}

	public void setPageId(UUID pageId) {
		this.put("FPageId", pageId);
	}

	public String getCode() {
		return this.getString("FCode");
	}

	public void setCode(String code) {
		this.put("FCode", code);
	}

	public String getType() {
		return this.getString("FType");
	}

	public void setType(String type) {
		this.put("FType", type);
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

	public String getLabel() {
		return this.getString("FLabel");
	}

	public void setLabel(String label) {
		this.put("FLabel", label);
	}

	public String getAlign() {
		return this.getString("FAlign");
	}

	public void setAlign(String align) {
		this.put("FAlign", align);
	}

	/**
	 * Within one align group, this index sets the item's position when a page's sub-items are
	 * listed.
	 */
	public int getIndex() {
		return this.getInt("FIndex");
	}

	public void setIndex(int index) {
		this.put("FIndex", index);
	}

	public String getDefaultEventHandler() {
		return this.getString("FDefaultEventHandler");
	}

	public void setDefaultEventHandler(String defaultEventHandler) {
		this.put("FDefaultEventHandler", defaultEventHandler);
	}

	public int getWidth() {
		return this.getInt("FWidth");
	}

	public void setWidth(int width) {
		this.put("FWidth", width);
	}

	/**
	 * Sub-item source and routine are stored as plain text and are not interpreted in this class.
	 */
	public String getSubItemSource() {
		return this.getString("FSubItemSource");
	}

	public void setSubItemSource(String subItemSource) {
		this.put("FSubItemSource", subItemSource);
	}

	public String getSubItemRoutine() {
		return this.getString("FSubItemRoutine");
	}

	public String getDefaultValue() {
		return this.getString("FDefaultValue");
	}

	public int getScale() {
		return this.getInt("FScale");
	}

	public int getSize() {
		return this.getInt("FSize");
	}

	public UUID getDictoinaryId() {
		return this.getUuid("FDictionaryId");
	}

	public UUID getEntityUnitId() {
		return this.getUuid("FEntityUnitId");
	}

	public String getEnableCondition() {
		return this.getString("FEnableCondition");
	}

	public String getVisibleCondition() {
		return this.getString("FVisibleCondition");
	}

	public void setHandleType(String handleType) {
		this.put("FHandleType", handleType);
	}

	public String getHandleType() {
		return this.getString("FHandleType");
	}

	public UUID getHandlePageId() {
		return this.getUuid("FHandlePageId");
	}

	public String getConfirmMessage() {
		return this.getString("FConfirmMessage");
	}

	public String getHint() {
		return this.getString("FHint");
	}

	public void setHint(String hint) {
		this.put("FHint", hint);
	}

	public UUID getChartId() {
		return this.getUuid("FChartId");
	}

}
