/*
 * Builds SQL filters and settings data for keyword search on a unit's records. getSqlWhere turns
 * space-separated words into one condition. Each word must match at least one configured field,
 * and the words are joined by "and" or "or" according to the Solr blank-operator parameter. The
 * field lists come from the keyword DAO and feed the settings JSON, the generated script line and
 * the save path, which clears the unit and keyword caches after writing. Auto-complete uses the
 * full-text service when Solr is on for the unit; otherwise it matches a substring of the name
 * field.
 */
package com.melrivex.quicksilver.query.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.dataset.StaticDataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.dao.KeywordDao;
import com.melrivex.quicksilver.query.service.KeywordService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordServiceImpl extends BaseServiceImpl implements KeywordService {

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID unitId, String keyword, boolean isEqualQuery) {
        // An empty or missing keyword gives an empty ParamSql, and no unit or field lookups run.
        if (StringUtil.isEmpty(keyword)) {
            return new ParamSql();
        }
        DaoContext dc = sc.getDaoContext();
        // Trims the text, then collapses runs of spaces so splitting on one space yields
        // no empty words; "a   b" becomes ["a", "b"].
        keyword = keyword.trim().replaceAll("  +", " ");
        String[] keywords = StringUtil.split(keyword, " ");
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        KeywordDao dao = KeywordHome.getDao();
        // In equal mode each word must equal a field value exactly and uses its own field list;
        // otherwise it is wrapped for a substring match, so "ab" becomes "%ab%" against each
        // keyword field.
        List<FieldModel> fields = isEqualQuery ? dao.getEqualQueryFields(dc, unitId) : dao.getKeywordFields(dc, unitId);
        List<ParamSql> list1 = new ArrayList<ParamSql>();
        for (String key : keywords) {
            String expression = isEqualQuery ? " = ?" : " like ?";
            String parameter = isEqualQuery ? key : "%" + key + "%";
            // list2 gathers one or more alternatives per field for the current word; they are
            // or-joined below, so a word hits when any field matches.
            List<ParamSql> list2 = new ArrayList<ParamSql>();
            for (FieldModel field : fields) {
                // Entity-type fields are compared through their text column instead of the column
                // that stores the reference.
                String fieldName = field.isEntityType() ? field.getTextField() : field.getName();
                // Multi-entity values live in a relation table R: field1 points back to this
                // unit's key, and field2 points at the linked entity, whose name field is tested
                // inside the entity unit's fetch target.
                if (field.isMultiEntityBox()) {
                    RelationModel relation = RelationHome.getDao().getItem(dc, field.getRelationId());
                    String field1 = relation.getField1();
                    String field2 = relation.getField2();
                    String table = unit.getTable();
                    String keyField = unit.getKeyField();
                    String fetchTarget = UnitHome.getDao().getFetchTarget(dc, field.getEntityUnitId());
                    UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
                    // The correlated clause names the unit's table directly, so the outer query
                    // must expose that table name for the reference to resolve.
                    String sql = " exists ( select * from " + relation.getTable() + " R"
                            + " where " + field1 + " = " + table + "." + keyField
                            + " and exists ( select 1 from " + fetchTarget + " where "
                            + entityUnit.getKeyField() + " = R." + field2
                            + " and " + entityUnit.getNameField() + expression + " ) )";
                    list2.add(new ParamSql(sql, parameter));
                } else {
                    list2.add(new ParamSql(fieldName + expression, parameter));
                    // For single-entity fields with local text, rows with no linked entity (name
                    // column null) are also matched on the local text column, using the same
                    // parameter.
                    if (field.isSingleEntityType() && field.supportLocalText()) {
                        String sql = field.getName() + " is null and " + field.getLocalTextField() + expression;
                        list2.add(new ParamSql(sql, parameter));
                    }
                }
            }
            list1.add(SqlUtil.join(list2, "or"));
        }
        // This reads the same parameter as the full-text service. Any value other than "and", in
        // any letter case, joins the words with "or".
        boolean blankAsAnd = "and".equalsIgnoreCase(QsParameter.getSolrBlankOperator());
        return SqlUtil.join(list1, blankAsAnd ? "and" : "or");
    }

    @Override
    public String getKeywordFieldsSql(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        // Units that are not entity units get null rather than an empty script line.
        if (!unit.isEntityUnit()) {
            return null;
        }
        List<FieldModel> fields = KeywordHome.getDao().getKeywordFields(dc, unitId);
        // With fields name and code the result is java setKeywordFields('<unitId>', 'name,code');
        // followed by a newline.
        StringBuilder sb = new StringBuilder("java setKeywordFields('");
        sb.append(unitId).append("', '");
        for (FieldModel field : fields) {
            sb.append(field.getName()).append(",");
        }
        // Drops the trailing comma. With no fields the quoted list stays empty, as ''.
        if (!fields.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("');\n");
        return sb.toString();
    }

    @Override
    public JSONObject getFieldConfigJson(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        KeywordDao dao = KeywordHome.getDao();
        JSONArray allFields = new JSONArray();
        // All available fields carry value and title pairs, while the keyword and equal-query
        // arrays hold only field names that refer to those values.
        for (FieldModel field : dao.getAvailableFields(dc, unitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            allFields.put(item);
        }
        JSONArray keywordFields = new JSONArray();
        for (FieldModel field : dao.getKeywordFields(dc, unitId)) {
            keywordFields.put(field.getName());
        }
        JSONArray equalQueryFields = new JSONArray();
        for (FieldModel field : dao.getEqualQueryFields(dc, unitId)) {
            equalQueryFields.put(field.getName());
        }
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        JSONObject js = new JSONObject();
        JsonUtil.put(js, "allFields", allFields);
        JsonUtil.put(js, "keywordFields", keywordFields);
        JsonUtil.put(js, "equalQueryFields", equalQueryFields);
        JsonUtil.put(js, "isSolrEnabled", QsParameter.isSolrEnabled());
        JsonUtil.put(js, "isFullTextSearch", unit.isFullTextSearch());
        JsonUtil.put(js, "searchAttachment", unit.isSearchAttachment());
        JsonUtil.put(js, "supportEqualQuery", unit.supportEqualQuery());
        JsonUtil.put(js, "extraQueryResultLimit", unit.getExtraQueryResultLimit());
        return js;
    }

    @Override
    public void saveFieldConfig(ServiceContext sc, UUID unitId, UnitModel unit, String[] keywordFields,
            String[] equalQueryFields) {
        // The global manage privilege on units is checked before any of the three writes happen.
        Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        DaoContext dc = sc.getDaoContext();
        KeywordHome.getDao().setKeywordFieldNames(dc, unitId, keywordFields);
        KeywordHome.getDao().setEqualQueryFieldNames(dc, unitId, equalQueryFields);
        UnitHome.getDao().update(dc, unitId, unit);
        // Both caches are cleared entirely, not only this unit's entries, so later reads see the
        // new unit flags and field lists.
        CacheHome.getCache("qs_unit").clear();
        CacheHome.getCache("qs_keyword").clear();
    }

    @Override
    public JSONArray getAutoCompleteItemsJson(ServiceContext sc, String unitCode, String text, UUID fieldId, JSONObject forms) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);
        String keyField = unit.getKeyField();
        String nameField = unit.getNameField();
        String[] select = { keyField, nameField };
        ParamSql ps = null;
        // Full-text search needs both the unit flag and the global Solr switch; otherwise
        // locate(?, name) > 0 keeps rows whose name contains the trimmed text.
        if (unit.isFullTextSearch() && QsParameter.isSolrEnabled()) {
            ps = FullTextHome.getService().getSqlWhere(sc, unit.getId(), text.trim());
        } else {
            ps = new ParamSql("locate(?, " + unit.getNameField() + ") > 0", text.trim());
        }
        // With a field id, that field's select-list filter is combined with the text condition, so
        // suggestions respect the form's current values.
        if (fieldId != null) {
            ps = SqlUtil.join(new ParamSql[] { ps, ListHome.getService().getSelectListFilterSql(sc, fieldId, forms) });
        }
        DataSet<?> ds = Registry.getEntityService(unit.getId()).getItems(sc, select, ps.getSql(), null,
                ps.getParameterArray());
        JSONArray items = new JSONArray();
        // Only the first ten records become value and text items, whatever the data set holds.
        for (Record r : StaticDataSet.create(ds, 10)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", r.getUuid(keyField));
            JsonUtil.put(item, "text", r.getString(nameField));
            items.put(item);
        }
        return items;
    }
}
