/*
 * Turns stored query conditions into parameterized SQL WHERE clauses, and into JSON that describes
 * conditions and the fields that can be queried. A condition holds a tree of groups and parts.
 * getGroupWhere walks that tree recursively and sends each part to getPartWhere. getPartWhere
 * dispatches by field type to getEntityWhere, getMultiEntityWhere or getDateWhere, and the group
 * joins the results with its operator. A group with a relation becomes an exists subquery over the
 * related unit, and its table aliases are numbered through a counts map shared across the
 * recursion. The JSON methods walk the same tree to list conditions and to describe every unit the
 * condition reaches.
 */
package com.melrivex.quicksilver.query.service.impl;

import com.melrivex.common.advanced.db.SqlTypes;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.tool.IdentifierExtractor;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.model.ConditionGroupModel;
import com.melrivex.quicksilver.query.model.ConditionModel;
import com.melrivex.quicksilver.query.model.ConditionPartModel;
import com.melrivex.quicksilver.query.service.ConditionService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.UnitUtil;
import com.melrivex.quicksilver.user.DepartmentHome;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionServiceImpl extends BaseServiceImpl implements ConditionService {
    /**
     * Describes one period unit for the date operators: which Calendar field to add, how many of
     * that field make one period, and where the field sits in CALENDAR_FIELDS so that finer fields
     * can be truncated.
     */
    private static class TimeInfo {
        /**
         * Maps a Calendar field to its position in CALENDAR_FIELDS. Calendar.DATE and
         * Calendar.DAY_OF_MONTH are the same constant, so a day-based unit lands on index 2.
         */
        private final static Map<Integer, Integer> FIELD_INDEX = new HashMap<Integer, Integer>();
        static {
            FIELD_INDEX.put(Calendar.YEAR, 0);
            FIELD_INDEX.put(Calendar.MONTH, 1);
            FIELD_INDEX.put(Calendar.DATE, 2);
            FIELD_INDEX.put(Calendar.HOUR, 3);
            FIELD_INDEX.put(Calendar.MINUTE, 4);
            FIELD_INDEX.put(Calendar.SECOND, 5);
        }
        public int calendarField;
        /**
         * Number of calendarField units in one period, e.g. 3 months for a season or 7 days for a
         * week.
         */
        public int count;
        /**
         * getDateWhere resets every field after this index in CALENDAR_FIELDS to its start value.
         */
        public int fieldIndex;
    
        public TimeInfo(int calendarField, int count) {
            this.calendarField = calendarField;
            this.count = count;
            // Only fields present in FIELD_INDEX may be passed. Any other field gets null from the
            // map, and unboxing that null into the int throws NullPointerException.
            this.fieldIndex = FIELD_INDEX.get(calendarField);
        }
    }
    
    /**
     * getPartWhere routes operators in this set to getDateWhere.
     */
    private static final Set<String> dateOperators = new HashSet<String>();
    private static final Set<String> stringParticularOperators = new HashSet<String>();
    private static final Map<String, TimeInfo> timeInfoMap = new HashMap<String, TimeInfo>();
    static {
        dateOperators.add("Current");
        dateOperators.add("Previous");
        dateOperators.add("Next");
        dateOperators.add("CurrentPrevious");
        dateOperators.add("CurrentNext");

        stringParticularOperators.add("Contain");
        stringParticularOperators.add("NotContain");
        stringParticularOperators.add("StartWith");
        stringParticularOperators.add("NotStartWith");
        stringParticularOperators.add("EndWith");
        stringParticularOperators.add("NotEndWith");


        // Keys are lowercase, and the lookup in getDateWhere is case-sensitive, so the unit in a
        // condition value must match a key exactly.
        timeInfoMap.put("year", new TimeInfo(Calendar.YEAR, 1));
        timeInfoMap.put("season", new TimeInfo(Calendar.MONTH, 3));
        timeInfoMap.put("month", new TimeInfo(Calendar.MONTH, 1));
        timeInfoMap.put("week", new TimeInfo(Calendar.DATE, 7));
        timeInfoMap.put("day", new TimeInfo(Calendar.DATE, 1));
        timeInfoMap.put("hour", new TimeInfo(Calendar.HOUR, 1));
        timeInfoMap.put("minute", new TimeInfo(Calendar.MINUTE, 1));
        timeInfoMap.put("second", new TimeInfo(Calendar.SECOND, 1));
    }
    
    /**
     * Fields ordered from coarsest to finest. getDateWhere resets every field after the period's
     * unit to the matching entry in CALENDAR_FIELD_START_VALUE.
     */
    private static int[] CALENDAR_FIELDS = {Calendar.YEAR, Calendar.MONTH , Calendar.DAY_OF_MONTH
            , Calendar.HOUR_OF_DAY , Calendar.MINUTE, Calendar.SECOND , Calendar.MILLISECOND};
    /**
     * Day of month starts at 1 and every other field at 0, so truncating to a year yields January
     * 1 at midnight.
     */
    private static int[] CALENDAR_FIELD_START_VALUE = {0, 0, 1, 0, 0, 0, 0};

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID conditionId) {
        // Loads the stored condition and delegates to the overload that takes the model.
        DaoContext dc = sc.getDaoContext();
        ConditionModel condition = ConditionHome.getDao().getItem(dc, conditionId);
        return getSqlWhere(sc, condition);
    }

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, ConditionModel condition) {
        Map<UUID, Integer> counts = new HashMap<UUID, Integer>();
        // The root unit starts at alias number 1, so the outermost clause refers to its table by
        // the bare table name.
        counts.put(condition.unitId, 1);
        return getGroupWhere(sc, condition.group, condition.unitId, counts);
    }

    /**
     * 该方法采用递归方式获取当前Group的WHERE子句。
     * @param group - 要解析的Group
     * @param unitId - 要解析的Group所对应的实体ID
     * @param counts - 一个Map对象，用于存储实体关联后所对应的表名别名
     * @return 所获得的WHERE子句及参数集
     */
    private ParamSql getGroupWhere(ServiceContext sc, ConditionGroupModel group, UUID unitId
            , Map<UUID, Integer> counts) {
        // An empty group yields null rather than an empty clause. For the top-level group, that
        // null is what getSqlWhere returns.
        if (group.items.size() == 0)
            return null;

        // 如果当前Group无Relation，则将其所有成员的WHERE子句：用operator关联后作为当前Group的WHERE子句。
        if (group.relationId == null) {
            List<ParamSql> items = new ArrayList<ParamSql>();
            // With no relation, the table does not change, so members are evaluated against this
            // group's own unit and nested groups share the same counts map.
            for (Object part : group.items) {
                if (part instanceof ConditionGroupModel)
                    items.add(getGroupWhere(sc, (ConditionGroupModel) part, unitId, counts));
                else
                    items.add(getPartWhere(sc, (ConditionPartModel) part, unitId));
            }

            // A missing or empty operator joins the members with and.
            String operator = StringUtil.isEmpty(group.operator) ? "and" : group.operator;
            return SqlUtil.join(items, operator, true);
        }
        
        // 以下是当前Group有Relation的情况，需要生成exists子查询
        DaoContext dc = sc.getDaoContext();
        // 获取Relation信息，并得出下一层所对应的实体ID
        RelationModel relation = RelationHome.getDao().getItem(dc, group.relationId);
        // Members of this group are evaluated against the relation's second unit, which becomes
        // the table of the exists subquery.
        UUID nextUnitId = relation.getUnitId2();

        // 获取当前层及下一层所对应的表名别名
        int outerIndex = counts.get(unitId);
        // Alias numbers count how many times a unit is joined in the enclosing subqueries, and
        // counts is shared across the whole recursion. A unit reached for the first time gets 1
        // and keeps its bare table name. A second join to the same unit nested inside the first
        // gets 2 and is aliased "table_2", so nested exists subqueries never reuse an alias. The
        // previous number is put back once the group's members are done.
        Integer previousIndex = counts.get(nextUnitId);
        int innerIndex = counts.containsKey(nextUnitId) ? counts.get(nextUnitId) + 1 : 1;
        counts.put(nextUnitId, innerIndex);
        
        // 首先，获取当前Group成员的WHERE子句，并将其作为“内部查询”的WHERE，并得出内部查询所用到的字段名
        List<ParamSql> items = new ArrayList<ParamSql>();
        for (Object part : group.items) {
            if (part instanceof ConditionGroupModel)
                items.add(getGroupWhere(sc, (ConditionGroupModel) part, nextUnitId, counts));
            else
                items.add(getPartWhere(sc, (ConditionPartModel) part, nextUnitId));
        }
        // Restoring or removing the entry after the members are built lets sibling groups that
        // join the same unit reuse the same number instead of counting upward.
        if (previousIndex == null)
            counts.remove(nextUnitId);
        else
            counts.put(nextUnitId, previousIndex);
        String operator = StringUtil.isEmpty(group.operator) ? "and" : group.operator;
        ParamSql psWhere = SqlUtil.join(items, operator, true);

        // 如果关联类型是属性且EntityBox为当前table的主键的情况，对WHERE子句进行优化
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        UnitModel nextUnit = UnitHome.getDao().getItem(dc, nextUnitId);
        // For a unit table named T, outerIndex 1 gives T and outerIndex 2 gives T_2. This matches
        // the alias chosen when the enclosing level was built.
        String alias = unit.getTable() + (outerIndex == 1 ? "": "_" + outerIndex);
        String relateAlias = nextUnit.getTable() + (innerIndex == 1 ? "": "_" + innerIndex);
        ParamSql psRelation;
        // When the relation links by field and its first field is this unit's key, the link is
        // written directly as a comparison against the outer alias. The relation service is not
        // asked for it.
        if (relation.isFieldRelation() && relation.getField1().equals(unit.getKeyField())) {
            String sql = nextUnit.getKeyField() + " = " + alias + "." + relation.getField2();
            psRelation = new ParamSql(sql);
        }
        else {
            // 获取关联部分SQL语句，该SQL语句将作为“内部查询”的WHERE
            String relateField = alias + "." + unit.getKeyField();
            // In every other case the relation service builds the join condition. It is given the
            // outer row's key column, qualified by the outer alias.
            psRelation = RelationHome.getService().getSqlWhere(sc, group.relationId, relateField);
        }

        // 获取“内部查询”SQL语句及参数集
        String[] fieldNames = IdentifierExtractor.extractWhereIdentifiers(psWhere.getSql(), nextUnit.getTable());
        // The view is aliased relateAlias, which is the name that clauses nested at this level use
        // when they refer to the related table.
        ParamSql psView = UnitUtil.getEntityView(dc, nextUnitId, relateAlias, new String[][] {fieldNames});
        
        StringBuilder sql = new StringBuilder();
        sql.append("exists (select * from ").append(psView.getSql()).append(" where ");
        sql.append(psRelation.getSql()).append(" and ").append(psWhere.getSql()).append(")");
        // Parameters are appended in the order their placeholders appear in the assembled SQL:
        // view first, then relation, then member conditions. Reordering the SQL text requires the
        // same reordering here.
        List<Object> parameters = new ArrayList<Object>();
        parameters.addAll(psView.getParameters());
        parameters.addAll(psRelation.getParameters());
        parameters.addAll(psWhere.getParameters());
        return new ParamSql(sql.toString(), parameters);
    }

    /**
     * Builds the clause for one condition part on a column of unitId's table. The field's type
     * picks the path: entity-like types and multi-entity types go to their own builders, other
     * types are matched by operator, and an unknown operator throws SystemException with the
     * operator as its argument.
     */
    private ParamSql getPartWhere(ServiceContext sc, ConditionPartModel part, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        String fieldName = part.fieldName;
        String operator = part.operator;
        // Every branch uses the result of StringUtil.escapeSql on the raw part value.
        String value = StringUtil.escapeSql(part.value);
        
        FieldModel field = FieldHome.getDao().getItem(dc, unitId, fieldName);
        String fieldType = field.getType();
        // Comparison branches convert the text value with SqlTypes.cast using this SQL type, so
        // those parameters are bound with the column's type rather than as strings.
        int sqlType = FieldType.toSqlType(field);
        boolean isChar = FieldType.isChar(field);
        
        if (fieldType.equals("EntityBox")
                || fieldType.equals("InputBox-Key")
                || fieldType.equals("PictureBox"))
            return getEntityWhere(sc, field, part);
        else if (fieldType.equals("MultiEntityBox"))
            return getMultiEntityWhere(sc, field, part);
        else if (operator.equals("Equal"))
            return new ParamSql(fieldName + " = ?", new Object[] {SqlTypes.cast(sqlType, value)});
        else if (operator.equals("NotEqual")) {
            // Negative operators also match rows where the column is null, because in SQL a plain
            // <> comparison with null is never true.
            String sql = "(" + fieldName + " is null or " + fieldName + " <> ?)";
            return new ParamSql(sql, new Object[] {SqlTypes.cast(sqlType, value)});
        }
        else if (operator.equals("Great"))
            return new ParamSql(fieldName + " > ?", new Object[] {SqlTypes.cast(sqlType, value)});
        else if (operator.equals("GreatEqual"))
            return new ParamSql(fieldName + " >= ?", new Object[] {SqlTypes.cast(sqlType, value)});
        else if (operator.equals("Less"))
            return new ParamSql(fieldName + " < ?", new Object[] {SqlTypes.cast(sqlType, value)});
        else if (operator.equals("LessEqual"))
            return new ParamSql(fieldName + " <= ?", new Object[] {SqlTypes.cast(sqlType, value)});
        else if (operator.equals("HasData")) {
            // For character columns an empty string counts as no data, so HasData requires the
            // value to be both non-null and non-empty.
            String sql = isChar ? ("(" + fieldName + " is not null and " + fieldName + " <> '')")
                    : (fieldName + " is not null");
            return new ParamSql(sql);
        }
        else if (operator.equals("NotHasData")) {
            String sql = isChar ? ("(" + fieldName + " is null or " + fieldName + " = '')")
                    : (fieldName + " is null");
            return new ParamSql(sql);
        }
        else if (operator.equals("Contain"))
            return new ParamSql(fieldName + " like ?", new Object[] {"%" + value + "%"});
        else if (operator.equals("NotContain")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " not like ?)";
            return new ParamSql(sql, new Object[] {"%" + value + "%"});
        }
        else if (operator.equals("StartWith"))
            return new ParamSql(fieldName + " like ?", new Object[] {value + "%"});
        else if (operator.equals("NotStartWith")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " not like ?)";
            return new ParamSql(sql, new Object[] {value + "%"});
        }
        else if (operator.equals("EndWith"))
            return new ParamSql(fieldName + " like ?", new Object[] {"%" + value});
        else if (operator.equals("NotEndWith")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " not like ?)";
            return new ParamSql(sql, new Object[] {"%" + value});
        }
        else if (operator.equals("True"))
            return new ParamSql(fieldName + " = 1");
        else if (operator.equals("False")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " = 0)";
            return new ParamSql(sql);
        }
        else if (dateOperators.contains(operator))
            return getDateWhere(part);
        else
            throw new SystemException("Qs.Condition.InvalidOperator", new Object[] {operator});
    }
    
    /**
     * Matches on the text column or, for rows whose id column is null, on the local text column.
     * In SQL, and binds tighter than or, so the second alternative needs both of its conditions.
     * Two placeholders are bound with the same pattern.
     */
    private String getLikeSql(String fieldName, String textField, String localTextField) {
        return "(" + textField + " like ? or " + fieldName + " is null and " + localTextField + " like ?)";
    }
    /**
     * The negation of getLikeSql, split by whether the id column is null. Rows with a null id test
     * the local text column, rows with a non-null id test the text column, and a null value in the
     * tested column counts as not matching. Both placeholders take the same pattern, so their
     * order does not matter.
     */
    private String getNotLikeSql(String fieldName, String textField, String localTextField) {
        return "(" + fieldName + " is null and (" + localTextField
                + " is null or " + localTextField + " not like ?) or " 
                + fieldName + " is not null and (" + textField + " is null or " + textField + " not like ?))";
    }

    /**
     * Builds the clause for parts on single-entity fields, whose column holds an entity id. User
     * and department operators bind ids from the service context, and id operators cast or parse
     * the value into UUIDs. Text operators match the entity's text column, and also the local text
     * column when the field supports it.
     */
    private ParamSql getEntityWhere(ServiceContext sc, FieldModel field, ConditionPartModel part) {
        DaoContext dc = sc.getDaoContext();
        String fieldName = part.fieldName;
        String operator = part.operator;
        String value = StringUtil.escapeSql(part.value);
        
        String textField = field.getTextField();
        // localTextField stays null when local text is not supported, and a null here selects the
        // simpler single-column forms below.
        String localTextField = field.supportLocalText() ? field.getLocalTextField() : null;
        if (operator.equals("CurrentUser"))
            return new ParamSql(fieldName + " = ?", new Object[] {sc.getUserId()});
        else if (operator.equals("NotCurrentUser")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " <> ?)";
            return new ParamSql(sql, new Object[] {sc.getUserId()});
        }
        else if (operator.equals("CurrentDept"))
            return new ParamSql(fieldName + " = ?", new Object[] {sc.getDepartmentId()});
        else if (operator.equals("NotCurrentDept")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " <> ?)";
            return new ParamSql(sql, new Object[] {sc.getDepartmentId()});
        }
        else if (operator.equals("CurrentDeptWithSub") || operator.equals("EqualWithSub")) {
            // EqualWithSub takes its root from the value and CurrentDeptWithSub from the context's
            // department. In both cases each id returned by getSubdepartmentIds gets one
            // placeholder.
            UUID rootId = operator.equals("EqualWithSub") ? Cast.toUuid(value) : sc.getDepartmentId();
            UUID[] ids = DepartmentHome.getDao().getSubdepartmentIds(dc, rootId);
            // For three ids the list is "?, ?, ?", and the three UUIDs are bound in the same
            // order.
            String list = StringUtil.join("?", ids.length, ", ");
            String sql = fieldName + " in (" + list + ")";
            return new ParamSql(sql, (Object[]) ids);
        }
        else if (operator.equals("NotCurrentDeptWithSub") || operator.equals("NotEqualWithSub")) {
            UUID rootId = operator.equals("NotEqualWithSub") ? Cast.toUuid(value) : sc.getDepartmentId();
            UUID[] ids = DepartmentHome.getDao().getSubdepartmentIds(dc, rootId);
            String list = StringUtil.join("?", ids.length, ", ");
            String sql = "(" + fieldName + " is null or " + fieldName + " not in (" + list + "))";
            return new ParamSql(sql, (Object[]) ids);
        }
        else if (operator.equals("Equal"))
            return new ParamSql(fieldName + " = ?", new Object[] {Cast.toUuid(value)});
        else if (operator.equals("NotEqual")) {
            String sql = "(" + fieldName + " is null or " + fieldName + " <> ?)";
            return new ParamSql(sql, new Object[] {Cast.toUuid(value)});
        }
        else if (operator.equals("In")) {
            // The value must be a JSON array of ids. The cast to JSONArray fails if the value
            // parses to anything else.
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            return new ParamSql(fieldName + " in (" + StringUtil.join("?", entityIds.length) + ")", entityIds);
        }
        else if (operator.equals("InWithSub")) {
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
            UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
            // Matches when the column equals a listed id, or when the entity unit's ad table has a
            // row with the column as FDescendantId and a listed id as FAncestorId. The outer table
            // is referenced by its bare table name.
            String sql = "(" + fieldName + " in (" + StringUtil.join("?", entityIds.length) + ")"
                    + " or exists ( select 1 from " + entityUnit.getAdTable()
                    + " where FDescendantId = " + unit.getTable() + "." + fieldName
                    + " and FAncestorId in (" + StringUtil.join("?", entityIds.length) + ") ))";
            // Each of the two placeholder lists takes the full id array, so the ids are passed
            // twice, in the order of the lists.
            return new ParamSql(sql, ArrayUtil.join(new Object[] {entityIds, entityIds}));
        }
        else if (operator.equals("InWithParentAndSub")) {
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
            UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
            // Adds a third alternative to InWithSub: an ad table row with the column as
            // FAncestorId and a listed id as FDescendantId. The ids are passed three times, once
            // per list.
            String sql = "(" + fieldName + " in (" + StringUtil.join("?", entityIds.length) + ")"
                    + " or exists ( select 1 from " + entityUnit.getAdTable()
                    + " where FDescendantId = " + unit.getTable() + "." + fieldName
                    + " and FAncestorId in (" + StringUtil.join("?", entityIds.length) + ") )"
                    + " or exists ( select * from " + entityUnit.getAdTable()
                    + " where FAncestorId = " + unit.getTable() + "." + fieldName
                    + " and FDescendantId in (" + StringUtil.join("?", entityIds.length) + ") ))";
            return new ParamSql(sql, ArrayUtil.join(new Object[] {entityIds, entityIds, entityIds}));
        }
        else if (operator.equals("HasData"))
            return new ParamSql(fieldName + " is not null");
        else if (operator.equals("NotHasData"))
            return new ParamSql(fieldName + " is null");
        else if (operator.equals("Contain")) {
            // Without local text, only the text column is tested and one parameter is bound. With
            // local text, getLikeSql needs the pattern twice.
            if (localTextField == null)
                return new ParamSql(textField + " like ?", new Object[] {"%" + value + "%"});

            String sql = getLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {"%" + value + "%", "%" + value + "%"});
        }
        else if (operator.equals("NotContain")) {
            if (localTextField == null) {
                String sql = "(" + textField + " is null or " + textField + " not like ?)";
                return new ParamSql(sql, new Object[] {"%" + value + "%"});
            }
            String sql = getNotLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {"%" + value + "%", "%" + value + "%"});
        }
        else if (operator.equals("StartWith")) {
            if (localTextField == null)
                return new ParamSql(textField + " like ?", new Object[] {value + "%"});

            String sql = getLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {value + "%", value + "%"});
        }
        else if (operator.equals("NotStartWith")) {
            if (localTextField == null) {
                // Without local text, rows whose id column is null also match.
                String sql = "(" + fieldName + " is null or " + textField + " not like ?)";
                return new ParamSql(sql, new Object[] {value + "%"});
            }

            String sql = getNotLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {value + "%", value + "%"});
        }
        else if (operator.equals("EndWith")) {
            if (localTextField == null)
                return new ParamSql(textField + " like ?", new Object[] {"%" + value});

            String sql = getLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {"%" + value, "%" + value});
        }
        else if (operator.equals("NotEndWith")) {
            if (localTextField == null) {
                String sql = "(" + fieldName + " is null or " + textField + " not like ?)";
                return new ParamSql(sql, new Object[] {"%" + value});
            }

            String sql = getNotLikeSql(fieldName, textField, localTextField);
            return new ParamSql(sql, new Object[] {"%" + value, "%" + value});
        }
        else
            throw new SystemException("Qs.Condition.InvalidOperator", new Object[] {operator});
    }

    /**
     * Builds clauses for multi-entity fields, whose values live in a relation table: Field1 of
     * that table points at this unit's key and Field2 at a chosen entity. The id and Contain
     * operators become an exists subquery over that table, aliased R and correlated to the outer
     * row through the unit's bare table name.
     */
    private ParamSql getMultiEntityWhere(ServiceContext sc, FieldModel field, ConditionPartModel part) {
        DaoContext dc = sc.getDaoContext();
        String operator = part.operator;
        String value = StringUtil.escapeSql(part.value);

        UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
        RelationModel relation = RelationHome.getDao().getItem(dc, field.getRelationId());
        if (operator.equals("In")) {
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            // Matches when at least one relation row of this record points to a listed id.
            String sql = " exists ( select * from " + relation.getTable() + " R where " + relation.getField1()
                    + " = " + unit.getTable() + "." + unit.getKeyField() + " and " + relation.getField2()
                    + " in (" + StringUtil.join("?", entityIds.length) + ") )";
            return new ParamSql(sql, entityIds);
        }
        else if (operator.equals("InWithSub")) {
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
            // A relation row also qualifies when its entity appears as FDescendantId under a
            // listed FAncestorId in the entity unit's ad table. The ids are passed once for each
            // placeholder list.
            String sql = " exists ( select * from " + relation.getTable() + " R where " + relation.getField1()
                    + " = " + unit.getTable() + "." + unit.getKeyField() + " and (" + relation.getField2()
                    + " in (" + StringUtil.join("?", entityIds.length) 
                    + ") or exists ( select * from " + entityUnit.getAdTable()
                    + " where FDescendantId = R." + relation.getField2() 
                    + " and FAncestorId in (" + StringUtil.join("?", entityIds.length) + ") )))";
            return new ParamSql(sql, ArrayUtil.join(new Object[] {entityIds, entityIds}));
        }
        else if (operator.equals("InWithParentAndSub")) {
            Object[] entityIds = JsonUtil.toUuidArray((JSONArray) JsonUtil.parse(value));
            UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
            // Extends InWithSub with relation rows whose entity is the FAncestorId of a listed
            // FDescendantId. The id array is passed three times, in placeholder order.
            String sql = " exists ( select * from " + relation.getTable() + " R where " + relation.getField1()
                    + " = " + unit.getTable() + "." + unit.getKeyField() 
                    + " and (" + relation.getField2()
                    + " in (" + StringUtil.join("?", entityIds.length) 
                    + ") or exists ( select * from " + entityUnit.getAdTable()
                    + " where FDescendantId = R." + relation.getField2() 
                    + " and FAncestorId in (" + StringUtil.join("?", entityIds.length) + ") "
                    + "  )"
                    + " or exists ( select * from " + entityUnit.getAdTable()
                    + " where FAncestorId = R." + relation.getField2() 
                    + " and FDescendantId in (" + StringUtil.join("?", entityIds.length) + ") "
                    + ")))";
            return new ParamSql(sql, ArrayUtil.join(new Object[] {entityIds, entityIds, entityIds}));
        }
        else if (operator.equals("Contain")) {
            UUID entityUnitId = field.getEntityUnitId();
            UnitModel entityUnit = UnitHome.getDao().getItem(dc, entityUnitId);
            // Contain matches the linked entities' name column through the entity unit's fetch
            // target, not a text column on this table, and binds a single pattern.
            String sql = " exists ( select * from " + relation.getTable() + " R where " + relation.getField1()
                    + " = " + unit.getTable() + "." + unit.getKeyField() 
                    + " and exists ( select 1 from " + UnitHome.getDao().getFetchTarget(dc, entityUnitId)
                    + " where " + entityUnit.getKeyField() + " = R." + relation.getField2()
                    + " and " + entityUnit.getNameField() + " like ? ) )";
            return new ParamSql(sql, new Object[] {"%" + value + "%"});
        }
        else if (operator.equals("HasData"))
            return new ParamSql(field.getName() + " is not null");
        else if (operator.equals("NotHasData"))
            return new ParamSql(field.getName() + " is null");
        else
            throw new SystemException("Qs.Condition.InvalidOperator", new Object[] {operator});
    }
    
    /**
     * Turns a date operator and a value of the form count|unit, or just unit, into the range start
     * <= column < end. Start is the current time truncated to the unit and then moved by offset
     * periods. End is range periods after start.
     */
    private ParamSql getDateWhere(ConditionPartModel part) {
        String[] pair = StringUtil.split(part.value, "|");
        String type = pair[pair.length - 1];
        // With no count the range is one period. A count that is not a number throws
        // NumberFormatException.
        int range = pair.length == 1 ? 1 : Integer.parseInt(pair[0]);
        int offset = 0;
        // Current keeps offset 0, so 3|day covers today and the next two days. Next starts one
        // period ahead, so 2|month covers the next two months. Previous starts range periods back
        // and ends where the current period begins, so 3|day covers the three days before today.
        if (part.operator.equalsIgnoreCase("Next"))
            offset = 1;
        else if (part.operator.equalsIgnoreCase("Previous"))
            offset = -range;
        else if (part.operator.equalsIgnoreCase("CurrentNext")) {
            offset = 0;
            range++;
        }
        else if (part.operator.equalsIgnoreCase("CurrentPrevious")) {
            offset = -range;
            range++;
        }

        // An unknown unit leaves info null, and the loop below then throws NullPointerException.
        TimeInfo info = timeInfoMap.get(type);
        Calendar c = Calendar.getInstance();
        // Truncate every field below the unit of the period
        for (int i = info.fieldIndex + 1; i < CALENDAR_FIELDS.length; i++)
            c.set(CALENDAR_FIELDS[i], CALENDAR_FIELD_START_VALUE[i]);
        
        // Season and week need an extra step back to the start of their period. For a season, May
        // (MONTH 4) gives -4 % 3 = -1, which moves to April, the first month of its quarter. For a
        // week, DAY_OF_WEEK is 1 on Sunday, so adding 1 - DAY_OF_WEEK lands on that week's Sunday.
        if (type.equalsIgnoreCase("season"))
            c.add(Calendar.MONTH, -c.get(Calendar.MONTH) % 3);
        else if (type.equalsIgnoreCase("week"))
            c.add(Calendar.DATE, 1 - c.get(Calendar.DAY_OF_WEEK));
        // Both moves use the same period size; for a season, count 3 makes each step three months.
        c.add(info.calendarField, info.count * offset);
        Timestamp start = new Timestamp(c.getTime().getTime());
        c.add(info.calendarField, info.count * range);
        Timestamp end = new Timestamp(c.getTime().getTime());
        
        // The end bound is exclusive, so the range holds exactly range periods and does not
        // overlap the period that follows.
        String sql = part.fieldName + " >= ? and " + part.fieldName + " < ?";
        return new ParamSql(sql, new Object[] {start, end});
    }

    /**
     * Returns the units a condition editor needs plus the stored condition's top-level items.
     * unitIds is a set, so the root unit and each unit reached through a group relation appear
     * once, in no fixed order. With a null conditionId only the root unit is described and
     * conditions is empty.
     */
    @Override
    public JSONObject getJson(ServiceContext sc, UUID unitId, UUID conditionId) {
        DaoContext dc = sc.getDaoContext();
        Set<UUID> unitIds = new HashSet<UUID>();
        ConditionModel condition = null;

        unitIds.add(unitId);
        if (conditionId != null) {
            condition = ConditionHome.getDao().getItem(dc, conditionId);
            addUnitIds(sc, unitIds, condition.group);
        }

        JSONArray unitsJson = new JSONArray();
        for (UUID id : unitIds) 
            unitsJson.put(getUnitJson(sc, id));

        JSONArray conditionsJson = new JSONArray();
        if (condition != null) {
            // Only the items are emitted; the top-level group's own operator and relation are not
            // part of the output.
            for (Object item : condition.group.items)
                conditionsJson.put(getConditionJson(item));
        }
        
        JSONObject js = new JSONObject();
        JsonUtil.put(js, "unitId", unitId);
        JsonUtil.put(js, "units", unitsJson);
        JsonUtil.put(js, "conditions", conditionsJson);
        return js;
    }

    /**
     * Returns only the top-level condition items, or null when no condition id is given; no unit
     * descriptions are included.
     */
    @Override
    public JSONArray getJsonForListColor(ServiceContext sc, UUID unitId, UUID conditionId) {
        if (conditionId == null)
            return null;
        
        DaoContext dc = sc.getDaoContext();
        ConditionModel condition = ConditionHome.getDao().getItem(dc, conditionId);

        JSONArray conditionsJson = new JSONArray();
        for (Object item : condition.group.items)
            conditionsJson.put(getConditionJson(item));
        
        return conditionsJson;
    }
    
    /**
     * Serializes one item recursively. A part carries fieldName and operator, plus value and text
     * only when they are non-empty. A group carries relationId, or operator when it has no
     * relation, followed by its items in order.
     */
    private JSONObject getConditionJson(Object item) {
        JSONObject js = new JSONObject();
        if (item instanceof ConditionPartModel) {
            ConditionPartModel part = (ConditionPartModel) item;
            JsonUtil.put(js, "fieldName", part.fieldName);
            JsonUtil.put(js, "operator", part.operator);
            if (!StringUtil.isEmpty(part.value))
                JsonUtil.put(js, "value", part.value);
            if (!StringUtil.isEmpty(part.text))
                JsonUtil.put(js, "text", part.text);
        }
        else {
            ConditionGroupModel group = (ConditionGroupModel) item;
            if (group.relationId != null)
                JsonUtil.put(js, "relationId", group.relationId);
            else
                JsonUtil.put(js, "operator", group.operator);
            
            JSONArray array = new JSONArray();
            for (Object subItem : group.items) 
                array.put(getConditionJson(subItem));
            JsonUtil.put(js, "items", array);
        }
        return js;
    }
    
    /**
     * Adds the second unit of every relation found in the group tree, depth first. Parts add no
     * unit and are skipped.
     */
    private void addUnitIds(ServiceContext sc, Set<UUID> unitIds, ConditionGroupModel group) {
        DaoContext dc = sc.getDaoContext();
        if (group.relationId != null) {
            RelationModel relation = RelationHome.getDao().getItem(dc, group.relationId);
            unitIds.add(relation.getUnitId2());
        }
        for (Object item : group.items) {
            if (item instanceof ConditionGroupModel)
                addUnitIds(sc, unitIds, (ConditionGroupModel) item);
        }
    }

    /**
     * Describes a unit's queryable fields and its relations for the condition editor. Some field
     * types are reported under a different type, so the client handles fewer kinds: PictureBox
     * becomes EntityBox with entityType Qs.Picture, RadioBox becomes ComboBox-SelectOnly, and
     * MultiCheckBox becomes MultiCheckComboBox.
     */
    @Override
    public JSONObject getUnitJson(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray fieldsJson = new JSONArray();
        for (FieldModel field : FieldHome.getDao().getQueryableItems(dc, unitId)) {
            JSONObject fieldJson = new JSONObject();
            String type = field.getType();
            JsonUtil.put(fieldJson, "name", field.getName());
            JsonUtil.put(fieldJson, "text", field.getTitle());

            if (type.equals("PictureBox")) {
                type = "EntityBox";
                JsonUtil.put(fieldJson, "entityType", "Qs.Picture");
            }
            else if (type.equals("EntityBox")
                    || type.equals("InputBox-Key")
                    || type.equals("MultiEntityBox")) {
                // entityType is the referenced unit's code. isTree is written only when that unit
                // is a tree, so a missing isTree means false.
                UnitModel unit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
                JsonUtil.put(fieldJson, "entityType", unit.getCode());
                if (unit.isTreeStructure())
                    JsonUtil.put(fieldJson, "isTree", true);
            }
            else if (type.equals("ComboBox-SelectOnly")
                    || type.equals("ComboBox-Inputable")) {
                UUID dictionaryId = field.getDictionaryId();
                JsonUtil.put(fieldJson, "selectId", dictionaryId);
                JsonUtil.put(fieldJson, "textAsValue", DictionaryHome.getDao().isTextAsValue(dc, dictionaryId));
                // selectOnly is true for ComboBox-SelectOnly and false for ComboBox-Inputable.
                JsonUtil.put(fieldJson, "selectOnly", !type.equals("ComboBox-Inputable"));
            }
            else if (type.equals("RadioBox")) {
                type = "ComboBox-SelectOnly";
                UUID dictionaryId = field.getDictionaryId();
                JsonUtil.put(fieldJson, "selectId", dictionaryId);
                JsonUtil.put(fieldJson, "textAsValue", DictionaryHome.getDao().isTextAsValue(dc, dictionaryId));
                JsonUtil.put(fieldJson, "selectOnly", true);
            }
            else if (type.equals("MultiCheckBox")
                    || type.equals("MultiCheckComboBox")) {
                type = "MultiCheckComboBox";
                UUID dictionaryId = field.getDictionaryId();
                JsonUtil.put(fieldJson, "selectId", dictionaryId);
            }
            // The type is written after the branches above, so the JSON carries the remapped type.
            JsonUtil.put(fieldJson, "type", type);
            fieldsJson.put(fieldJson);
        }
        
        JSONArray relationsJson = new JSONArray();
        // Each relation of this unit is listed with its target unit. That target is the unit
        // against which getGroupWhere evaluates the members of a group using this relation.
        for (RelationModel relation : RelationHome.getDao().getItemsByUnitId(dc, unitId)) {
            JSONObject relationJson = new JSONObject();
            JsonUtil.put(relationJson, "id", relation.getId());
            JsonUtil.put(relationJson, "unitId", relation.getUnitId2());
            JsonUtil.put(relationJson, "text", relation.getName());
            relationsJson.put(relationJson);
        }
        
        JSONObject json= new JSONObject();
        JsonUtil.put(json, "unitId", unitId);
        JsonUtil.put(json, "fields", fieldsJson);
        JsonUtil.put(json, "relations", relationsJson);
        return json;
    }
}
