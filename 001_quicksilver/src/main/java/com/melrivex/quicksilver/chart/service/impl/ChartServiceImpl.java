/*
 * Stores charts, decides who may see or change them, and builds chart trees for the chart center
 * and for role setup. It also lists the fields that can be used for grouping or totals, and
 * produces chart data through a handler. Changing a public chart needs the global chart-manage
 * privilege, while a private chart belongs to the user who created it; create, update and delete
 * clear the "qs_chart" cache once the base service returns. Read access is enforced in two places:
 * checkPrivilege guards single-chart requests, and getWhereSql adds a row filter covering the
 * caller's own private charts plus public charts granted to the caller's roles.
 */
package com.melrivex.quicksilver.chart.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartCatalogHome;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.chart.service.ChartCatalogService;
import com.melrivex.quicksilver.chart.service.ChartService;
import com.melrivex.quicksilver.chart.type.ChartHandler;
import com.melrivex.quicksilver.chart.type.impl.StandardHandler;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.constant.QsEdit;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.util.TreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartServiceImpl extends EntityServiceImpl<ChartModel> implements ChartService {
	/**
	 * Types offered as grouping fields. Entries are either editor type strings from
	 * FieldModel.getType() or boxed java.sql.Types ints from result-set metadata, so one set
	 * serves both field sources in getGroupAndValueFields.
	 */
	private static final Set<Object> groupFieldTypes = new HashSet<Object>();
	/**
	 * Types offered as summable value fields, with the same mix of String and Integer keys; no
	 * entry here also appears in groupFieldTypes.
	 */
	private static final Set<Object> valueFieldTypes = new HashSet<Object>();
	/**
	 * Grouping types that are flagged isDate in the output; every entry is also in
	 * groupFieldTypes.
	 */
	private static final Set<Object> dateTypes = new HashSet<Object>();
	static {
		// 可用来分组的字段
		groupFieldTypes.add("CheckBox");
		groupFieldTypes.add("ComboBox-Inputable");
		groupFieldTypes.add("ComboBox-SelectOnly");
		groupFieldTypes.add("DateBox-Date");
		groupFieldTypes.add("DateBox-DateTime");
		groupFieldTypes.add("EntityBox");
		groupFieldTypes.add("InputBox-Address");
		groupFieldTypes.add("InputBox-Email");
		groupFieldTypes.add("InputBox-Key");
		groupFieldTypes.add("InputBox-Phone");
		groupFieldTypes.add("InputBox-Text");
		groupFieldTypes.add("InputBox-Url");
		groupFieldTypes.add("RadioBox");
		// The int constants are autoboxed to Integer, which matches the
		// Integer.valueOf(dsmd.getColumnType(i)) lookups.
		groupFieldTypes.add(java.sql.Types.BIT);
		groupFieldTypes.add(java.sql.Types.BOOLEAN);
		groupFieldTypes.add(java.sql.Types.CHAR);
		groupFieldTypes.add(java.sql.Types.CLOB);
		groupFieldTypes.add(java.sql.Types.DATE);
		groupFieldTypes.add(java.sql.Types.LONGNVARCHAR);
		groupFieldTypes.add(java.sql.Types.LONGVARCHAR);
		groupFieldTypes.add(java.sql.Types.NCHAR);
		groupFieldTypes.add(java.sql.Types.NVARCHAR);
		groupFieldTypes.add(java.sql.Types.TIMESTAMP);
		groupFieldTypes.add(java.sql.Types.VARCHAR);

		// 可用来统计合计的字段
		valueFieldTypes.add("InputBox-BigInt");
		valueFieldTypes.add("InputBox-Double");
		valueFieldTypes.add("InputBox-Integer");
		valueFieldTypes.add("InputBox-Percent");
		valueFieldTypes.add(java.sql.Types.BIGINT);
		valueFieldTypes.add(java.sql.Types.DECIMAL);
		valueFieldTypes.add(java.sql.Types.DOUBLE);
		valueFieldTypes.add(java.sql.Types.FLOAT);
		valueFieldTypes.add(java.sql.Types.INTEGER);
		valueFieldTypes.add(java.sql.Types.NUMERIC);
		valueFieldTypes.add(java.sql.Types.REAL);
		valueFieldTypes.add(java.sql.Types.SMALLINT);
		valueFieldTypes.add(java.sql.Types.TINYINT);

		// 日期类型的字段
		dateTypes.add("DateBox-Date");
		dateTypes.add("DateBox-DateTime");
		dateTypes.add(java.sql.Types.DATE);
		dateTypes.add(java.sql.Types.TIMESTAMP);
	}

	public ChartServiceImpl() {
		// Binds the generic entity service to the chart unit and the chart model class.
		super(ChartHome.UNIT_ID, ChartModel.class);
	}

	@Override
	public JSONArray getChartTreeJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		ChartCatalogService cs = ChartCatalogHome.getService();
		UUID fruitUnitId = ChartHome.UNIT_ID;
		String fieldName = "FChartCatalogId";
		// Only public charts that are shown in the chart center and granted to one of the caller's
		// roles become leaves; the role ids are joined as a quoted, comma-separated list.
		String fruitWhere = " FPublic = 1 and FShowInChartCenter = 1 and FId in ( " //
				+ "select FChartId from TsRoleChart where FRoleId in ("
				+ StringUtil.join(sc.getRoleIds(), ",", null, "'") + ") )";
		JSONArray json = cs.getTreeJsonWithFruits(sc, null, 0, null, fruitUnitId, fieldName, fruitWhere, false);
		// Indexes tree nodes by id so that handlers can be attached without walking the tree
		// again.
		Map<UUID, JSONObject> map = TreeUtil.getItemMapFromTreeJson(json);
		// Standalone-page charts get their handler stored under "data" only if fruitWhere kept
		// them in the tree.
		for (ChartModel chart : ChartHome.getDao().getStandalonePageItems(dc)) {
			UUID chartId = chart.getId();
			if (map.containsKey(chartId)) {
				JsonUtil.put(map.get(chartId), "data", chart.getHandler());
			}
		}
		// The caller's private charts go under an extra root node, appended after the catalog
		// roots so it comes last.
		JSONArray userChildren = new JSONArray();
		JSONObject userRoot = new JSONObject();
		JsonUtil.put(userRoot, "text", TextResourceHome.getText("Qs.Chart.PrivateCharts"));
		JsonUtil.put(userRoot, "children", userChildren);
		json.put(userRoot);
		for (ChartModel chart : ChartHome.getDao().getPrivateItems(dc, sc.getUserId())) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", chart.getId());
			JsonUtil.put(item, "text", chart.getName());
			JsonUtil.put(item, "iconType", "item");
			userChildren.put(item);
		}
		return json;
	}

	@Override
	public UUID create(ServiceContext sc, ChartModel chart) {
		DaoContext dc = sc.getDaoContext();
		// This check uses the isPublic value sent by the caller, before the next line recomputes
		// it from the edit id.
		checkManagePrivilegeIfNecessary(sc, chart);
		// Every chart is public unless it was created through the private-chart edit form.
		chart.setPublic(!QsEdit.CHART_PRIVATE.equals(chart.getEditId()));
		// Places the new chart last within its public catalog or within the user's private list.
		int index = ChartHome.getDao().getNextIndex(dc, chart.isPublic(), chart.getCatalogId(), sc.getUserId());
		chart.setIndex(index);
		chart.setUserId(sc.getUserId());
		// The generic access check is switched off because the chart-specific privilege check has
		// already run.
		UUID chartId = super.create(sc.notCheckAccess(), chart);
		// Clears the whole chart cache so stale chart data is not served after a write.
		CacheHome.getCache("qs_chart").clear();
		return chartId;
	}

	@Override
	public void delete(ServiceContext sc, UUID chartId) {
		DaoContext dc = sc.getDaoContext();
		// The check uses the stored chart, so deleting a public chart requires the manage
		// privilege.
		checkManagePrivilegeIfNecessary(sc, ChartHome.getDao().getItem(dc, chartId));
		super.delete(sc.notCheckAccess(), chartId);
		CacheHome.getCache("qs_chart").clear();
	}

	@Override
	public void update(ServiceContext sc, UUID chartId, ChartModel chart) {
		DaoContext dc = sc.getDaoContext();
		// Both the stored and the incoming state are checked, so an update where either side is
		// public needs the manage privilege.
		checkManagePrivilegeIfNecessary(sc, ChartHome.getDao().getItem(dc, chartId));
		checkManagePrivilegeIfNecessary(sc, chart);
		super.update(sc.notCheckAccess(), chartId, chart);
		CacheHome.getCache("qs_chart").clear();
	}

	/**
	 * Private charts pass without a global privilege; ownership is enforced by checkPrivilege and
	 * getWhereSql.
	 */
	private void checkManagePrivilegeIfNecessary(ServiceContext sc, ChartModel chart) {
		if (chart.isPublic()) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.CHART_MANAGE);
		}
	}

	@Override
	protected void validate(ServiceContext sc, UUID chartId, ChartModel chart) {
		DaoContext dc = sc.getDaoContext();
		// On create (chartId null) the public flag comes from the new model; on update it comes
		// from the stored chart.
		ChartModel oldChart = chartId == null ? null : ChartHome.getDao().getItem(dc, chartId);
		boolean isPublic = (chartId == null ? chart : oldChart).isPublic();

		// 公开图表关联的查询方案也必须公开
		UUID schemaId = chart.getQuerySchemaId();
		// A public chart may not point to a query schema that is not public.
		if (isPublic && schemaId != null && !QuerySchemaHome.getDao().getItem(dc, schemaId)
				.isPublic()) {
			throw new BusinessException("Qs.Homepage.RelateEntityNotPublic");
		}

		// 检查私人图表的内容是否符合要求
		if (!isPublic && (!StringUtil.isEmpty(chart.getSql()) || !StringUtil.isEmpty(chart.getHandler()))) {
			throw new BusinessException("Qs.Chart.PrivateWithSqlOrHandler");
		}

		// 检查图表SQL的实体及主键
		if (!StringUtil.isEmpty(chart.getSql())) {
			String dataSource = UnitHome.getDao().getItem(dc, chart.getUnitId()).getDataSource();
			// Each ${...} placeholder becomes a literal null so column metadata can be read; for
			// example "where FDate > ${from}" becomes "where FDate > null".
			String sql = chart.getSql().replaceAll("\\$\\{[^\\}]*\\}", "null"); // 替换参数为null参与计算，可能有问题
			DataSetMetaData dsmd = ChartHome.getDao().getDataSetMetaData(dc, dataSource, sql);
			// For SupportQuerySchema SQL, the result must include the unit's key column so a
			// schema filter can be applied. The method returns at the first exact, case-sensitive
			// name match.
			if ("SupportQuerySchema".equals(chart.getSqlType())) {
				UnitModel unit = UnitHome.getDao().getItem(dc, chart.getUnitId());
				String key = unit.getKeyField();
				int n = dsmd.getColumnCount();
				for (int i = 0; i < n; i++) {
					if (dsmd.getColumnName(i).equals(key)) {
						return;
					}
				}
				// Reached only when no column name equals the key field.
				throw new BusinessException("Qs.Chart.NoPrimaryKey", unit.getName(), key);
			}
		}
	}

	@Override
	public void saveIndex(ServiceContext sc, UUID[] chartIds, int[] indices, int[] levels, String[] serials) {
		// Reordering public charts requires the chart-manage privilege.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.CHART_MANAGE);
		DaoContext dc = sc.getDaoContext();
		ChartHome.getDao().saveIndex(dc, chartIds, null);
	}

	@Override
	public JSONObject getGroupAndValueFields(ServiceContext sc, UUID unitId, String sql) {
		// Placeholders are nulled exactly as in validate so the metadata query can run.
		if (sql != null) {
			sql = sql.replaceAll("\\$\\{[^\\}]*\\}", "null"); // 替换参数为null参与计算，可能有问题
		}
		DaoContext dc = sc.getDaoContext();
		List<Object> fieldTypes = new ArrayList<Object>();
		List<String> fieldNames = new ArrayList<String>();
		List<String> fieldTitles = new ArrayList<String>();
		// With no SQL, the unit's own field definitions supply type, name and title.
		if (StringUtil.isEmpty(sql)) {
			for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
				fieldTypes.add(field.getType());
				fieldNames.add(field.getName());
				fieldTitles.add(field.getTitle());
			}
		} else {
			// With SQL, the columns come from metadata. A column that matches a defined field
			// takes its editor type and title; any other column uses its JDBC type and its name as
			// title. For example, an unmatched DECIMAL column is looked up as a boxed int.
			Map<String, FieldModel> map = FieldHome.getDao().getFieldMap(dc, unitId);
			String dataSource = UnitHome.getDao().getItem(dc, unitId).getDataSource();
			DataSetMetaData dsmd = ChartHome.getDao().getDataSetMetaData(dc, dataSource, sql);
			int n = dsmd.getColumnCount();
			for (int i = 0; i < n; i++) {
				String name = dsmd.getColumnName(i);
				FieldModel field = map.get(name);
				fieldTypes.add(field == null ? Integer.valueOf(dsmd.getColumnType(i)) : field.getType());
				fieldNames.add(name);
				fieldTitles.add(field == null ? name : field.getTitle());
			}
		}
		JSONArray groupFields = new JSONArray();
		JSONArray valueFields = new JSONArray();
		JSONObject item = new JSONObject();
		// count(*) is always the first value option, so a chart can count rows even when no
		// numeric field exists.
		JsonUtil.put(item, "value", "count(*)");
		JsonUtil.put(item, "text", TextResourceHome.getText("Qs.Chart.ValueField.Count"));
		valueFields.put(item);
		int n = fieldNames.size();
		for (int i = 0; i < n; i++) {
			Object type = fieldTypes.get(i);
			// Because the type sets do not overlap, each field lands in at most one list; types
			// found in neither set, such as BLOB, are dropped.
			if (groupFieldTypes.contains(type)) {
				item = new JSONObject();
				JsonUtil.put(item, "value", fieldNames.get(i));
				JsonUtil.put(item, "text", fieldTitles.get(i));
				JsonUtil.put(item, "isDate", dateTypes.contains(type));
				groupFields.put(item);
			}
			if (valueFieldTypes.contains(type)) {
				item = new JSONObject();
				JsonUtil.put(item, "value", fieldNames.get(i));
				JsonUtil.put(item, "text", fieldTitles.get(i));
				valueFields.put(item);
			}
		}
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "groupFields", groupFields);
		JsonUtil.put(json, "valueFields", valueFields);
		return json;
	}

	@Override
	public void checkPrivilege(ServiceContext sc, UUID chartId, Record parameters) {
		DaoContext dc = sc.getDaoContext();
		ChartModel chart = ChartHome.getDao().getItem(dc, chartId);
		// A private chart is visible only to the user stored as its owner.
		if (!chart.isPublic() && !chart.getUserId().equals(sc.getUserId())) {
			throw new BusinessException("Qs.Chart.ViewOtherUserChart");
		}
		// Holders of chart-manage skip the role and parameter checks. Other users need the chart
		// granted to one of their roles, and their parameter values are checked against the
		// chart's parameter definitions.
		if (chart.isPublic() && !Privilege.hasGlobalPrivilege(sc, QsPrivilege.CHART_MANAGE)) {
			if (!ChartHome.getDao().isAuthorized(dc, chartId, sc.getRoleIds())) {
				throw new BusinessException("Qs.Chart.NotAuthorized");
			}
			List<ChartParameterModel> def = ChartParameterHome.getDao().getItems(dc, chartId);
			ChartReportUtil.checkParameterPrivilege(sc, def, parameters);
		}
	}

	@Override
	public JSONObject getChartData(ServiceContext sc, UUID chartId, String displayType, UUID schemaId,
			Record parameters) {
		// Runs first, so no handler is built for a caller who may not see the chart.
		checkPrivilege(sc, chartId, parameters); // 检查图表的访问权限
		DaoContext dc = sc.getDaoContext();
		// The requested schema id is set on a new model built from the stored chart, not on the
		// loaded item itself.
		ChartModel chart = new ChartModel(ChartHome.getDao().getItem(dc, chartId));
		chart.setQuerySchemaId(schemaId);
		ChartHandler handler;
		// A special chart names its handler class in getHandler, and that class is built by
		// reflection through a (ServiceContext, ChartModel, Record) constructor.
		if (chart.isSpecial()) {
			Class<?>[] paramTypes = new Class<?>[] { ServiceContext.class, ChartModel.class, Record.class };
			Object[] params = new Object[] { sc, chart, parameters };
			handler = (ChartHandler) ReflectUtil.newInstance(chart.getHandler(), paramTypes, params);
		} else {
			handler = new StandardHandler(sc, chart, parameters);
		}
		return handler.getJson();
	}

	@Override
	public JSONArray getRoleChartConfigJson(ServiceContext sc, UUID roleId) {
		DaoContext dc = sc.getDaoContext();
		ChartCatalogService cs = ChartCatalogHome.getService();
		UUID fruitUnitId = ChartHome.UNIT_ID;
		String fieldName = "FChartCatalogId";
		// Role setup lists every public chart, whatever its chart-center flag, and marks the
		// charts already granted to the role as checked.
		String fruitWhere = "FPublic = 1";
		JSONArray json = cs.getTreeJsonWithFruits(sc, null, 0, null, fruitUnitId, fieldName, fruitWhere, false);
		Map<UUID, JSONObject> map = TreeUtil.getItemMapFromTreeJson(json);
		for (UUID chartId : ChartHome.getDao().getRoleChartIds(dc, roleId)) {
			if (map.containsKey(chartId)) {
				JsonUtil.put(map.get(chartId), "checked", true);
			}
		}
		return json;
	}

	@Override
	public void setRoleCharts(ServiceContext sc, UUID roleId, UUID[] chartIds) {
		// Changing role grants requires the manage privilege on the role unit, not chart-manage.
		Privilege.checkGlobalPrivilege(sc, RoleHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		ChartHome.getDao().setRoleCharts(dc, roleId, chartIds);
	}

	@Override
	public String getSqlText(ServiceContext sc, boolean exportAll, UUID chartId) {
		// Exporting requires the SQL-export privilege; the export calls below then run with access
		// checks off.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		DaoContext dc = sc.getDaoContext();
		ExportService exportService = ExportHome.getService();
		sc = sc.notCheckAccess(); // 导出时，不用检查权限
		StringBuilder sb = new StringBuilder();
		// Catalogs are exported only in a full export, and come before the charts.
		if (exportAll) {
			DataSet<?> ds = ChartCatalogHome.getDao().getItems(dc, null, null, null);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, ChartCatalogHome.UNIT_ID, ds)).append("\n");
			}
		}
		// The blocks follow in order: charts, their parameters, then role links; each non-empty
		// block is followed by a newline.
		DataSet<?> ds = ChartHome.getDao().getItemsForSqlExport(dc, exportAll, chartId);
		if (ds.size() > 0) {
			sb.append(exportService.getSqlText(sc, ChartHome.UNIT_ID, ds)).append("\n");
		}
		ds = ChartParameterHome.getDao().getItemsForSqlExport(dc, exportAll, chartId);
		if (ds.size() > 0) {
			sb.append(exportService.getSqlText(sc, "TsChartParameter", ds)).append("\n");
		}
		ds = ChartHome.getDao().getRoleChartsForSqlExport(dc, exportAll, chartId);
		if (ds.size() > 0) {
			sb.append(exportService.getSqlText(sc, "TsRoleChart", ds)).append("\n");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 2, sb.length());
		}
		return sb.toString();
	}

	@Override
	public void savePrivateChartIndex(ServiceContext sc, UUID[] chartIds) {
		DaoContext dc = sc.getDaoContext();
		// The order is saved only for the current user's private charts.
		ChartHome.getDao().savePrivateChartIndex(dc, sc.getUserId(), chartIds);
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// The row filter applies whenever access checks are on, except for reads by a chart-manage
		// holder; such a holder who updates or deletes is still limited to their own and
		// role-granted charts.
		if (sc.isCheckAccess() && (!privilegeTypeId.equals(PrivilegeTypeHome.READ)
				|| !Privilege.hasGlobalPrivilege(sc, QsPrivilege.CHART_MANAGE))) {
			UUID[] roleIds = sc.getRoleIds();
			// One placeholder for the user and one per role; with two roles the list is "?,?".
			String sql = "(FPublic = 0 and FUserId" //
					+ " = ?) or (FPublic = 1 and FId in (" //
					+ "select FChartId from TsRoleChart where FRoleId in (" //
					+ StringUtil.join("?", roleIds.length) + ")))";
			// Arguments must come out as the user id followed by each role id, in the same order
			// as the placeholders.
			Object[] args = ArrayUtil.join(Object.class, new Object[] { sc.getUserId(), roleIds });
			return new ParamSql(sql, args);
		} else {
			return super.getWhereSql(sc, privilegeTypeId);
		}
	}

	@Override
	public ParamSql getSqlWhere(ServiceContext sc, JSONObject chartFilter) {
		DaoContext dc = sc.getDaoContext();
		// chartId and groups are required; schemaId and parameters default to null.
		UUID chartId = JsonUtil.getUuid(chartFilter, "chartId");
		String[] groups = JsonUtil.getStringArray(chartFilter, "groups");
		UUID schemaId = JsonUtil.getUuid(chartFilter, "schemaId", null);
		JSONObject paramJson = JsonUtil.getJsonObject(chartFilter, "parameters", null);
		Record parameters = ChartReportUtil.getParameterRecord(sc, ChartHome.UNIT_ID, chartId, paramJson);
		ChartModel chart = ChartHome.getDao().getItem(dc, chartId);
		// StandardHandler is always used here, even for special charts, to turn the clicked group
		// values into an entity filter.
		StandardHandler handler = new StandardHandler(sc, chart, parameters);
		ParamSql ps = handler.getEntityFilterSql(groups);
		if (schemaId != null) {
			// A schema filter on the chart's unit is joined to the group filter.
			ps = SqlUtil.join(ps, QuerySchemaHome.getService().getSqlWhere(sc, chart.getUnitId(), schemaId));
		}
		return ps;
	}
}
