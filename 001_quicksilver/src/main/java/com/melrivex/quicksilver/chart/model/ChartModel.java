/*
 * Chart definition held as named values in the base entity model, where each getter and setter
 * reads or writes one column-named key such as FName or FSql. Beyond plain access it derives a few
 * answers: whether query schemas apply, the SQL aggregate for the value field, whether the chart
 * is the special edit kind, and whether its display type is round.
 */
package com.melrivex.quicksilver.chart.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.constant.QsEdit;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ChartModel extends EntityModel {
	private static final long serialVersionUID = 6059450075364523960L;

	public ChartModel() {
		super();
	}

	public ChartModel(Record r) {
		super(r);
	}

	public ChartModel(ResultSet rs) {
		super(rs);
	}

	public ChartModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	/**
	 * A set FSupportQuerySchema is ignored when the SQL type is "Any".
	 */
	public boolean supportQuerySchema() {
		return getBoolean("FSupportQuerySchema") && !"Any".equals(getSqlType());
	}

	public void setSupportQuerySchema(boolean supportQuerySchema) {
		put("FSupportQuerySchema", supportQuerySchema);
	}

	public UUID getQuerySchemaId() {
		return getUuid("FQuerySchemaId");
	}

	public void setQuerySchemaId(UUID schemaId) {
		put("FQuerySchemaId", schemaId);
	}

	public String getDisplayType() {
		return getString("FDisplayType");
	}

	public void setDisplayType(String displayType) {
		put("FDisplayType", displayType);
	}

	public String getLimitType() {
		return getString("FLimitType");
	}

	public void setLimitType(String limitType) {
		put("FLimitType", limitType);
	}

	public int getLimit() {
		return getInt("FLimit");
	}

	public void setLimit(int limit) {
		put("FLimit", limit);
	}

	public boolean requirePrivilege() {
		return getBoolean("FRequirePrivilege");
	}

	public void setRequirePrivilege(boolean requirePrivilege) {
		put("FRequirePrivilege", requirePrivilege);
	}

	/**
	 * False means the chart is private to its FUserId owner, since the DAO's private chart queries
	 * filter on FPublic 0.
	 */
	public boolean isPublic() {
		return getBoolean("FPublic");
	}

	public void setPublic(boolean isPublic) {
		put("FPublic", isPublic);
	}

	public String getHandleType() {
		return getString("FHandleType");
	}

	public void setHandleType(String handleType) {
		put("FHandleType", handleType);
	}

	public String getHandler() {
		return getString("FHandler");
	}

	public void setHandler(String handler) {
		put("FHandler", handler);
	}

	public String getValueField() {
		return getString("FValueField");
	}

	public void setValueField(String valueField) {
		put("FValueField", valueField);
	}

	public String getValueTitle() {
		return getString("FValueTitle");
	}

	public void setValueTitle(String valueTitle) {
		put("FValueTitle", valueTitle);
	}

	/**
	 * count(*) is used as written; any other field is summed with null turned into 0, so FAmount
	 * gives ifnull(sum(FAmount), 0).
	 */
	public String getValueExpression() {
		return isCount() ? getValueField() : "ifnull(sum(" + getValueField() + "), 0)";
	}

	/**
	 * Compares the whole value field text exactly with count(*).
	 */
	public boolean isCount() {
		return "count(*)".equals(getValueField());
	}

	public boolean isGridHorizontalExpand() {
		return getBoolean("FGridHorizontalExpand");
	}

	public boolean isGridShowCount() {
		return getBoolean("FGridShowCount");
	}

	public boolean isGridShowPercent() {
		return getBoolean("FGridShowPercent");
	}

	public String getGridPercentType() {
		return getString("FGridPercentType");
	}

	/**
	 * The value "Any" turns off query schema support in supportQuerySchema.
	 */
	public String getSqlType() {
		return getString("FSqlType");
	}

	public void setSqlType(String sqlType) {
		put("FSqlType", sqlType);
	}

	public String getSql() {
		return getString("FSql");
	}

	public void setSql(String sql) {
		put("FSql", sql);
	}

	public UUID getEditId() {
		return getUuid("FEditId");
	}

	public void setEditId(UUID editId) {
		put("FEditId", editId);
	}

	/**
	 * Owner of a private chart, matched against FUserId in the DAO's private chart queries.
	 */
	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		put("FUserId", userId);
	}

	/**
	 * Position among sibling charts, set from the DAO's getNextIndex and renumbered for private
	 * charts by savePrivateChartIndex.
	 */
	public int getIndex() {
		return getInt("FIndex");
	}

	public void setIndex(int index) {
		put("FIndex", index);
	}

	/**
	 * Opposite of isSpecial. Both call equals on the edit id, so FEditId must be set.
	 */
	public boolean supportDisplayType() {
		return !getEditId().equals(QsEdit.CHART_SPECIAL);
	}

	public boolean isSpecial() {
		return getEditId().equals(QsEdit.CHART_SPECIAL);
	}

	/**
	 * Stored under FChartCatalogId, the column the DAO uses to scope public chart indexes.
	 */
	public UUID getCatalogId() {
		return getUuid("FChartCatalogId");
	}

	public void setCatalogId(UUID catalogId) {
		put("FChartCatalogId", catalogId);
	}

	public String getCustomProperties() {
		return getString("FCustomProperties");
	}

	public void setCustomProperties(String customProperties) {
		put("FCustomProperties", customProperties);
	}

	/**
	 * Only Pie and Doughnut count; null or any other display type gives false.
	 */
	public boolean isRound() {
		String displayType = getDisplayType();
		return "Pie".equals(displayType) || "Doughnut".equals(displayType);
	}
}
