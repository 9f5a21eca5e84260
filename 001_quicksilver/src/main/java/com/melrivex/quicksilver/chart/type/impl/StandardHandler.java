/*
 * Builds the data for a grouped chart over one unit's table: it groups rows by up to three
 * configured fields and aggregates a value expression for each group combination. The constructor
 * picks the row source and then reads column types. That source is the unit table itself, an
 * entity view when some needed field is not local, or the chart's own SQL with parameter
 * placeholders filled in. getJson drives the rest: getData calls getDataSet, which fills the group
 * count, record count and summation before getJson copies them into the result. getEntityFilterSql
 * turns a chosen group combination back into a correlated filter on the unit table.
 */
package com.melrivex.quicksilver.chart.type.impl;

import com.melrivex.common.advanced.db.SqlTypes;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.jeedsql.tool.IdentifierExtractor;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.chart.type.ChartHandler;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.unit.util.UnitUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandardHandler implements ChartHandler {

    /**
     * groupCount, recordCount and summation stay zero until getDataSet runs, so anything reading
     * them (getTotalCount, getInformation, getJson) depends on that call having happened first.
     */
    private ServiceContext sc;
    private DaoContext dc;
    private ChartModel chart;
    private Record parameters;
    private ParamSql innerSql;

    private int groupCount;
    private int recordCount;
    private double summation;

    /**
     * groupInfos is parallel to the selected group columns: entry i describes the column aliased
     * "group" + i and, where linked, the label column "group" + i + "$".
     */
    private UUID unitId;
    private UnitModel unit;
    private List<GroupInfo> groupInfos;

    /**
     * field is null when the group name is not a field of the unit; option is an SQL function name
     * wrapped around the field; expression is the final SQL grouping expression; type is the SQL
     * type read from result metadata.
     */
    private static class GroupInfo {
        public FieldModel field;
        public String option;
        public String title;
        public String expression;
        public int type;
    }

    public StandardHandler(ServiceContext sc, ChartModel chart, Record parameters) {
        super();
        this.sc = sc;
        this.dc = sc.getDaoContext();
        this.chart = chart;
        this.parameters = parameters;

        unitId = chart.getUnitId();
        unit = UnitHome.getDao().getItem(sc.getDaoContext(), unitId);

        // With sqlType "None" the chart queries the unit directly, so an inner view is built only
        // when at least one grouping or value field does not come from the local source; otherwise
        // innerSql stays null and the plain table is used.
        if (chart.getSqlType().equals("None")) {
            List<String> fieldNames = new ArrayList<String>();
            for (int i = 1; i <= 3; i++) {
                String groupField = chart.getString("FGroupField" + i);
                if (!StringUtil.isEmpty(groupField)) {
                    fieldNames.add(groupField);
                }
            }
            // Count charts need no value field; other charts also project the value field so the
            // view exposes it.
            if (!chart.isCount()) {
                fieldNames.add(chart.getValueField());
            }
            for (String fieldName : fieldNames) {
                FieldModel field = FieldHome.getDao().getItem(dc, unitId, fieldName);
                // The key field is added so the outer queries can correlate on it; break keeps the
                // view from being built more than once.
                if (!field.isLocalSourceType()) {
                    fieldNames.add(unit.getKeyField());
                    innerSql = UnitUtil.getEntityView(dc, unitId, null, new String[][] { ArrayUtil.toStringArray(fieldNames) });
                    break;
                }
            }
        } else {
            // Custom SQL sees the request parameters under the entity name "parameter" when its
            // placeholders are replaced.
            PlaceHolderContext context = new PlaceHolderContext(sc);
            context.setEntity("parameter", parameters);
            innerSql = PlaceHolderUtil.replaceForSql(chart.getSql(), context);
        }

        // Must run last: it calls getSelectAndFrom, which reads innerSql and unit set above.
        initGroupInfo();
    }

    protected ServiceContext getServiceContext() {
        return sc;
    }

    protected ChartModel getChart() {
        return chart;
    }

    protected UUID getQuerySchemaId() {
        return chart.getQuerySchemaId();
    }

    /**
     * Returns the number of distinct groups reported by getDataSet, which is zero before that
     * runs.
     */
    protected int getTotalCount() {
        return groupCount;
    }

    /**
     * groups is indexed like groupInfos; a null entry leaves that dimension unfiltered. For
     * example, {"A", null} with a text first group gives "exists (select 1 from tbl T where key =
     * tbl.key and ifnull(trim(f), '') = ?)" with args ["A"]. The arguments of the inner SQL come
     * first so they line up with its placeholders.
     */
    public ParamSql getEntityFilterSql(String[] groups) {
        String table = unit.getTable();
        String keyField = unit.getKeyField();

        List<Object> args = new ArrayList<Object>();
        StringBuilder sb = new StringBuilder(256);
        sb.append("exists (select 1 from ");
        if (innerSql == null) {
            sb.append(table).append(" T");
        } else {
            args.addAll(innerSql.getParameters());
            sb.append("(").append(innerSql.getSql()).append(") T");
        }
        sb.append(" where ").append(keyField).append(" = ").append(table).append(".").append(keyField);

        for (int i = 0; i < groups.length; i++) {
            String groupValue = groups[i];
            if (groupValue != null) {
                GroupInfo info = groupInfos.get(i);
                FieldModel field = info.field;
                String expression = info.expression;
                boolean isNumber = SqlTypes.isNumber(info.type);
                // Without a field model, a name ending in "Id" is treated as a key, the same test
                // initGroupInfo uses to decide which columns keep their raw value.
                boolean isUuid = ((field == null && expression.endsWith("Id")) || (field != null && field.isEntityOrKeyType()));

                // Number and key groups are not wrapped in ifnull, so their empty group is really
                // a SQL null and must be matched with "is null" rather than "= ''".
                if (StringUtil.isEmpty(groupValue) && (isNumber || isUuid)) { // empty value, null
                    sb.append(" and ").append(expression).append(" is null");
                } else if (isNumber) {
                    sb.append(" and ").append(expression).append(" = ?");
                    // Numeric groups are bound as decimals, so fractional values such as "2.5" match.
                    args.add(new BigDecimal(groupValue));
                } else {
                    // Text groups compare against the wrapped ifnull(trim(...)) expression, so an
                    // empty value here matches both null and blank rows.
                    sb.append(" and ").append(expression).append(" = ?");
                    args.add(groupValue);
                }
            }
        }

        sb.append(")");
        return new ParamSql(sb.toString(), args);
    }

    /**
     * For two groups with withValue it yields "select f1 as group0, month(f2) as group1, <value>
     * as value,  count(*) as cnt from (inner) tbl", where the inner SQL is aliased with the unit's
     * table name so later clauses can keep using that name.
     */
    protected ParamSql getSelectAndFrom(boolean withValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("select");
        for (int i = 0; i < groupInfos.size(); i++) {
            sb.append(" ").append(groupInfos.get(i).expression).append(" as group").append(i).append(",");
        }
        // Drops the trailing comma left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        if (withValue) {
            sb.append(", ").append(chart.getValueExpression()).append(" as value");
            sb.append(", ").append(" count(*) as cnt");
        }
        sb.append(" from ");

        List<Object> args = new ArrayList<Object>();
        if (innerSql != null) {
            args.addAll(innerSql.getParameters());
            sb.append("(").append(innerSql.getSql()).append(") ");
        }
        sb.append(unit.getTable());

        return new ParamSql(sb.toString(), args);
    }

    protected void initGroupInfo() {
        groupInfos = new ArrayList<GroupInfo>();
        // The field map lets a group name with no matching field model still be grouped, leaving
        // info.field null.
        Map<String, FieldModel> map = FieldHome.getDao().getFieldMap(dc, chart.getUnitId());

        for (int i = 0; i < 3; i++) {
            String fieldName = chart.getString("FGroupField" + (i + 1));
            if (!StringUtil.isEmpty(fieldName)) {
                GroupInfo info = new GroupInfo();
                info.field = map.get(fieldName);
                info.option = chart.getString("FGroupOption" + (i + 1));
                info.title = chart.getString("FGroupTitle" + (i + 1));
                // An option wraps the field in a function call, e.g. option "year" on "FDate"
                // gives "year(FDate)".
                info.expression = StringUtil.isEmpty(info.option) ? fieldName : info.option + "(" + fieldName + ")";
                groupInfos.add(info);
            }
        }

        // "where 1 = 0" returns no rows but still yields result metadata, which is how each group
        // column's SQL type is learned without loading data.
        ParamSql ps = getSelectAndFrom(false);
        String sql = ps.getSql() + " where 1 = 0";
        DataSet<?> ds = MiscHome.getDao().getDataSet(dc, unit.getDataSource(), sql, ps.getParameterArray());
        DataSetMetaData dsmd = ds.getMetaData();
        for (int i = 0; i < groupInfos.size(); i++) {
            GroupInfo info = groupInfos.get(i);
            info.type = dsmd.getColumnType(i);
            String expression = info.expression;

            // Only bare text columns are candidates; expressions that already contain a function
            // call keep their form.
            if (SqlTypes.isChar(info.type) && info.type != 1 && !expression.contains("(")) {
                // treat null and blank strings as the same empty group
                FieldModel field = info.field;
                // Entity and key columns keep raw values so their ids still match; all other text
                // columns get null and blank merged into a single '' group.
                if ((field == null && !expression.endsWith("Id")) || (field != null && !field.isEntityOrKeyType())) {
                    info.expression = "ifnull(trim(" + expression + "), '')";
                }
            }
        }
    }

    /**
     * Rows are narrowed to what the user may read unless sqlType is "Any". The optional query
     * schema condition is joined to the privilege condition, and the group by repeats the select's
     * group expressions.
     */
    protected ParamSql getBaseSql() {
        ParamSql ps = getSelectAndFrom(true);
        StringBuilder sb = new StringBuilder();
        sb.append(ps.getSql());

        List<Object> args = ps.getParameters();
        if (!chart.getSqlType().equals("Any")) {
            ParamSql where = Registry.getEntityService(unitId).getWhereSql(sc, PrivilegeTypeHome.READ);

            UUID schemaId = getQuerySchemaId();
            if (schemaId != null) {
                ParamSql schemaWhere = QuerySchemaHome.getService().getSqlWhere(sc, unitId, schemaId);
                where = SqlUtil.join(new ParamSql[] { where, schemaWhere });
            }

            if (!ParamSql.isEmpty(where)) {
                String table = unit.getTable();
                String key = unit.getKeyField();
                // Only the identifiers the where clause references are put into the view, together
                // with the key used for the "in" match.
                String[] whereFields = IdentifierExtractor.extractWhereIdentifiers(where.getSql(), table);
                ParamSql view = UnitUtil.getEntityView(dc, unitId, table, new String[] { key }, whereFields);
                sb.append(" where ").append(key).append(" in (");
                sb.append(" select ").append(key).append(" from ").append(view.getSql());
                sb.append(" where ").append(where.getSql());
                sb.append(")");

                // Argument order mirrors placeholder order: select/inner arguments first, then the
                // view's, then the where clause's.
                args.addAll(view.getParameters());
                args.addAll(where.getParameters());
            }
        }

        sb.append(" group by");
        for (GroupInfo info : groupInfos) {
            sb.append(" ").append(info.expression).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        // The trailing comma from the group by loop was removed above; parameters are passed as an
        // array.
        return new ParamSql(sb.toString(), ArrayUtil.toArray(Object.class, args));
    }

    protected DataSet<?> getDataSet() {
        DaoContext dc = sc.getDaoContext();
        ParamSql ps = getBaseSql();
        String dataSource = unit.getDataSource();
        Object[] parameters = ps.getParameterArray();

        // get group count, record count and summation
        Record record = ChartHome.getDao().getCountAndSum(dc, dataSource, ps.getSql(), parameters);
        recordCount = record.getInt("FRecordCount");
        groupCount = record.getInt("FGroupCount");
        summation = record.getDouble("FSummation");

        String limitType = chart.getLimitType();
        int limit = chart.getLimit();

        // if the field is a entity field, get the label
        StringBuilder links = new StringBuilder();
        // Each group field that references another unit gets a correlated subquery returning that
        // unit's name field as "groupN$", which getGroupLabel prefers as the label.
        for (int i = 0; i < groupInfos.size(); i++) {
            GroupInfo info = groupInfos.get(i);
            if (info.field != null && info.field.getEntityUnitId() != null) {
                UnitModel linkUnit = UnitHome.getDao().getItem(dc, info.field.getEntityUnitId());
                links.append(", (");
                links.append(" select ").append(linkUnit.getNameField()).append(" from ").append(linkUnit.getTable());
                links.append(" where ").append(linkUnit.getKeyField()).append(" = T.group").append(i);
                links.append(") as group").append(i).append("$");
            }
        }

        StringBuilder sb = new StringBuilder();
        if (links.length() == 0) {
            sb.append(ps.getSql());
        } else {
            // The grouped query is wrapped as T so the label subqueries can refer to T.groupN;
            // they add no placeholders, so the same parameters still apply.
            sb.append("select T.*").append(links).append(" from (").append(ps.getSql()).append(") T");
        }

        // "Max" and "Min" keep the top or bottom rows by value, capped at
        // ChartHome.MAX_RECORD_COUNT; e.g. a limit of 20 becomes "order by value desc limit 20"
        // when the cap is larger.
        if (limitType.equals("Max")) {
            sb.append(" order by value desc limit ").append(Math.min(limit, ChartHome.MAX_RECORD_COUNT));
        } else if (limitType.equals("Min")) {
            sb.append(" order by value limit ").append(Math.min(limit, ChartHome.MAX_RECORD_COUNT));
        } else {
            sb.append(" order by");
            for (int i = 0; i < groupInfos.size(); i++) {
                sb.append(" group").append(i).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);

            // Otherwise rows are ordered by group columns and a limit is added only when the group
            // count exceeds the round-chart or plot cap.
            if (chart.isRound() && groupCount > ChartHome.DEFAULT_ROUND_LIMIT) {
                sb.append(" limit ").append(ChartHome.DEFAULT_ROUND_LIMIT);
            } else if (groupCount > ChartHome.MAX_PLOT_COUNT) {
                sb.append(" limit ").append(ChartHome.MAX_PLOT_COUNT);
            }
        }

        return ChartHome.getDao().getDataSet(dc, dataSource, sb.toString(), parameters);
    }

    @SuppressWarnings("unchecked")
    protected JSONObject getData() {
        boolean allZero = true;
        JSONArray values = new JSONArray();
        List<JSONObject>[] dimensions = new ArrayList[groupInfos.size()];
        Map<String, JSONObject>[] maps = new HashMap[groupInfos.size()];
        for (int i = 0; i < dimensions.length; i++) {
            dimensions[i] = new ArrayList<JSONObject>();
            maps[i] = new HashMap<String, JSONObject>();
        }

        for (Record r : getDataSet()) {
            double value = r.getDouble("value");
            double count = r.getInt("cnt");
            JSONObject valueItem = new JSONObject();
            JsonUtil.put(valueItem, "value", value);
            JsonUtil.put(valueItem, "count", count);
            // allZero stays true when there are no rows or every value is zero.
            if (allZero && value != 0) {
                allZero = false;
            }

            JSONArray groups = new JSONArray();
            for (int i = 0; i < dimensions.length; i++) {
                String group = r.getString("group" + i);
                JsonUtil.put(groups, group);

                List<JSONObject> groupList = dimensions[i];
                Map<String, JSONObject> map = maps[i];

                JSONObject groupItem = map.get(group);
                // The first row seen for a group creates its item and label; later rows only add
                // to its totals.
                if (groupItem == null) {
                    groupItem = new JSONObject();
                    JsonUtil.put(groupItem, "id", group);
                    JsonUtil.put(groupItem, "label", getGroupLabel(r, i, group));
                    JsonUtil.put(groupItem, "value", 0);
                    JsonUtil.put(groupItem, "count", 0);
                    groupList.add(groupItem);
                    map.put(group, groupItem);
                }
                JsonUtil.put(groupItem, "value", groupItem.optDouble("value") + value);
                JsonUtil.put(groupItem, "count", groupItem.optDouble("count") + count);
            }
            JsonUtil.put(valueItem, "groups", groups);
            values.put(valueItem);
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "dimensions", new JSONArray());
        JsonUtil.put(json, "values", values);
        JsonUtil.put(json, "allZero", allZero);
        for (int i = 0; i < dimensions.length; i++) {
            List<JSONObject> list = dimensions[i];
            // The first dimension is re-sorted only for "Default" limits, so "Max" and "Min"
            // charts keep the value ranking from the query; the other dimensions are always
            // sorted.
            if (!list.isEmpty() && (i > 0 || "Default".equals(chart.getLimitType()))) {
                sortGroups(list, groupInfos.get(i).field);
            }
            JSONObject dimensionItem = new JSONObject();
            JsonUtil.put(dimensionItem, "title", groupInfos.get(i).title);
            JsonUtil.put(dimensionItem, "groups", list);
            JsonUtil.put(json.optJSONArray("dimensions"), dimensionItem);
        }
        return json;
    }

    /**
     * Dictionary fields sort by item index, and ids missing from the dictionary go last with ties
     * broken by label. Tree entity references sort by serial. Everything else puts empty ids last
     * and orders the rest by label.
     */
    private void sortGroups(List<JSONObject> groups, FieldModel field) {
        if (field != null && field.isDictionaryType()) {
            final Map<String, Integer> map = new HashMap<String, Integer>();
            for (DictionaryItemModel item : DictionaryItemHome.getDao().getItems(dc, field.getDictionaryId())) {
                map.put(item.getValue(), item.getIndex());
            }
            Collections.sort(groups, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Integer x = map.get(a.optString("id"));
                    Integer y = map.get(b.optString("id"));
                    int result = (x == null ? Integer.MAX_VALUE : x) - (y == null ? Integer.MAX_VALUE : y);
                    return (result == 0 ? a.optString("label").compareTo(b.optString("label")) : result);
                }
            });
        } else if (field != null && field.getType().equals("EntityBox")) {
            UUID unitId = field.getEntityUnitId();
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            if (unit.isTreeStructure()) {
                String keyField = unit.getKeyField();
                String serialField = unit.getTreeSerialField();
                String[] select = { keyField, serialField };
                String where = null;
                Object[] args = new Object[0];
                // Below 1000 groups only the listed keys are fetched; ids that fail to parse as
                // UUIDs are skipped, and if none parse, "1 = 0" fetches nothing. At 1000 or more
                // the where stays null and every item is read.
                if (groups.size() < 1000) {
                    List<UUID> keys = new ArrayList<UUID>(groups.size());
                    for (JSONObject item : groups) {
                        try {
                            keys.add(UuidUtil.fromString(item.optString("id")));
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    where = keys.isEmpty() ? "1 = 0" : keyField + " in (" + StringUtil.join("?", keys.size()) + ")";
                    args = ArrayUtil.toUuidArray(keys);
                }
                final Map<String, String> map = new HashMap<String, String>();
                for (Record r : Registry.getTreeEntityDao(unitId).getItems(dc, select, where, null, args)) {
                    map.put(r.getString(keyField), r.getString(serialField));
                }
                Collections.sort(groups, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        String x = map.get(a.optString("id"));
                        String y = map.get(b.optString("id"));
                        // Groups with a tree serial come before those without; two without fall
                        // back to label order.
                        if (x != null && y != null) {
                            return x.compareTo(y);
                        } else if (x != null && y == null) {
                            return -1;
                        } else if (x == null && y != null) {
                            return 1;
                        } else {
                            return a.optString("label").compareTo(b.optString("label"));
                        }
                    }
                });
                return;
            }
            Collections.sort(groups, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int x = StringUtil.isEmpty(a.optString("id")) ? 1 : 0;
                    int y = StringUtil.isEmpty(b.optString("id")) ? 1 : 0;
                    return (x == y ? a.optString("label").compareTo(b.optString("label")) : x - y);
                }
            });
        } else {
            Collections.sort(groups, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int x = StringUtil.isEmpty(a.optString("id")) ? 1 : 0;
                    int y = StringUtil.isEmpty(b.optString("id")) ? 1 : 0;
                    return (x == y ? a.optString("label").compareTo(b.optString("label")) : x - y);
                }
            });
        }
    }

    /**
     * Labels are tried in order: the linked name column, dictionary text, Yes/No for check boxes,
     * then date or year-month formatting by option, and finally the raw value. Empty results show
     * the empty-title text.
     */
    protected String getGroupLabel(Record r, int index, String group) {
        String key = "group" + index + "$";
        GroupInfo info = groupInfos.get(index);
        if (r.containsKey(key)) {
            String text = r.getString(key);
            return StringUtil.isEmpty(text) ? TextResourceHome.getText("Qs.Chart.EmptyTitle") : text;
        } else if (info.field != null && info.field.isDictionaryType() && info.field.getDictionaryId() != null) {
            UUID dictionaryId = info.field.getDictionaryId();
            return DictionaryItemHome.getDao().getText(dc, dictionaryId, group);
        } else if (info.field != null && info.field.getType().equals("CheckBox")) {
            return TextResourceHome.getText(Cast.toBoolean(group) ? "Public.Yes" : "Public.No");
        } else if ("trunc".equals(info.option)) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = r.getDate("group" + index);
            return date == null ? TextResourceHome.getText("Qs.Chart.EmptyTitle") : df.format(date);
        } else if ("yearmonth".equals(info.option)) {
            // The value is read as year times 100 plus month: 202403 becomes "2024-03", and 0
            // means empty.
            int ym = r.getInt("group" + index);
            int m = ym % 100;
            return ym == 0 ? TextResourceHome.getText("Qs.Chart.EmptyTitle") : (ym / 100) + (m < 10 ? "-0" : "-") + m;
        } else {
            return StringUtil.isEmpty(group) ? TextResourceHome.getText("Qs.Chart.EmptyTitle") : group;
        }
    }

    /**
     * Adds the auto-limit notice when there are more groups than can be plotted and the limit type
     * is "Default" or the chosen limit itself exceeds the plot cap.
     */
    protected JSONArray getInformation() {
        JSONArray json = new JSONArray();
        boolean isAutoLimit = "Default".equals(chart.getLimitType());
        boolean tooManyRecord = groupCount > ChartHome.MAX_PLOT_COUNT;
        if (tooManyRecord && (isAutoLimit || chart.getLimit() > ChartHome.MAX_PLOT_COUNT)) {
            JsonUtil.put(json, TextResourceHome.getText("Qs.Chart.AutoLimited"));
        }
        return json;
    }

    @Override
    public JSONObject getJson() {
        JSONObject json = new JSONObject();

        // getData runs first because it triggers getDataSet, which sets the counts and summation
        // written below.
        JsonUtil.putAll(json, getData());

        JsonUtil.put(json, "title", chart.getName());
        JsonUtil.put(json, "chartId", chart.getId());
        JsonUtil.put(json, "unitCode", unit.getCode());
        JsonUtil.put(json, "schemaId", chart.getQuerySchemaId());
        JsonUtil.put(json, "parameters", parameters.toJsonObject());

        JsonUtil.put(json, "displayType", chart.getDisplayType());
        JsonUtil.put(json, "valueTitle", chart.getValueTitle());
        JsonUtil.put(json, "gridHorizontalExpand", chart.isGridHorizontalExpand());
        JsonUtil.put(json, "gridPercentType", chart.getGridPercentType());
        JsonUtil.put(json, "gridShowCount", chart.isGridShowCount());
        JsonUtil.put(json, "gridShowPercent", chart.isGridShowPercent());

        // Charts from arbitrary SQL are not linkable, matching getBaseSql skipping the privilege
        // filter for "Any".
        JsonUtil.put(json, "linkable", !"Any".equals(chart.getSqlType()));
        JsonUtil.put(json, "isRawData", true);

        JsonUtil.put(json, "groupCount", groupCount);
        JsonUtil.put(json, "recordCount", recordCount);
        JsonUtil.put(json, "summation", summation);

        return json;
    }

}
