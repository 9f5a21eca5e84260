/*
 * Wraps one homepage item row: its name, public flag, owner, type, the chart, report or query
 * schema it shows, and display settings such as row count and height. Values live in the record
 * under their column names, and getDefaultContentHeight combines the type and size settings into
 * one height.
 */
package com.melrivex.quicksilver.homepage.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.homepage.HomepageItemHome;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class HomepageItemModel extends EntityModel {
	private static final long serialVersionUID = -771863898018303851L;

	public HomepageItemModel() {
		super();
	}

	public HomepageItemModel(Record r) {
		super(r);
	}

	public HomepageItemModel(ResultSet rs) {
		super(rs);
	}

	public HomepageItemModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	/**
	 * Public items reach users through role links; non-public ones reach only the user in FUserId.
	 */
	public boolean isPublic() {
		return getBoolean("FPublic");
	}

	public void setPublic(boolean isPublic) {
		put("FPublic", isPublic);
	}

	/**
	 * FEditId holds the item's type, which is compared with the HomepageItemHome TYPE_ constants
	 * here and in the DAO's visibility query.
	 */
	@Override
	public UUID getEditId() {
		return getUuid("FEditId");
	}

	@Override
	public void setEditId(UUID editId) {
		put("FEditId", editId);
	}

	public UUID getQuerySchemaId() {
		return getUuid("FQuerySchemaId");
	}

	public void setQuerySchemaId(UUID querySchemaId) {
		put("FQuerySchemaId", querySchemaId);
	}

	public UUID getChartId() {
		return getUuid("FChartId");
	}

	public void setChartId(UUID chartId) {
		put("FChartId", chartId);
	}

	public UUID getReportId() {
		return getUuid("FReportId");
	}

	public void setReportId(UUID reportId) {
		put("FReportId", reportId);
	}

	public UUID getPageId() {
		return getUuid("FPageId");
	}

	public int getRowCount() {
		return getInt("FRowCount");
	}

	public void setRowCount(int rowCount) {
		put("FRowCount", rowCount);
	}

	public boolean isShowTotalCount() {
		return getBoolean("FShowTotalCount");
	}

	public String getHandlerClassName() {
		return getString("FHandlerClassName");
	}

	public void setHandlerClassName(String className) {
		put("FHandlerClassName", className);
	}

	public int getHeight() {
		return getInt("FHeight");
	}

	public void setHeight(int height) {
		put("FHeight", height);
	}

	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		put("FUserId", userId);
	}

	/**
	 * Query items take their height from the row count at 25 per row, so 8 rows give 200; every
	 * other type uses FHeight directly.
	 */
	public int getDefaultContentHeight() {
		if (getEditId().equals(HomepageItemHome.TYPE_QUERY)) {
			return getRowCount() * 25;
		} else {
			return getHeight();
		}
	}
}
