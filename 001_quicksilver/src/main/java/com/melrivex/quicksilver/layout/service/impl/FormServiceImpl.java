/*
 * Manages form layouts for an entity unit: which fields a form shows, optionally arranged in a
 * tree of field groups. It also builds the JSON a client uses to draw a form (per-field title
 * metadata) and fill it (entity data), and exports each form's layout as script lines. Create and
 * update rebuild the stored groups and field lists from the submitted model. They also keep a
 * single default form per unit and platform. Create, update and delete all clear the "qs_form"
 * cache, which holds the cached title JSON.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.dao.FieldGroupDao;
import com.melrivex.quicksilver.layout.dao.FormDao;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;
import com.melrivex.quicksilver.layout.model.FormFieldModel;
import com.melrivex.quicksilver.layout.model.FormModel;
import com.melrivex.quicksilver.layout.service.FormService;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.unit.FieldButtonHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormServiceImpl extends EntityServiceImpl<FormModel> implements FormService {

    public FormServiceImpl() {
        // Binds the generic entity service to the form unit, so the inherited create, update,
        // delete and validate steps act on FormModel rows.
        super(FormHome.UNIT_ID, FormModel.class);
    }

    /**
     * Builds editor data for a form's layout. "fields" always lists the unit's visible fields as
     * value/text pairs. When a form id resolves to a stored form, the current choice is added as
     * "groups" or "selectedFields", depending on the form's hasGroup flag. With a null form id,
     * the caller's unit id is used and only "fields" is returned.
     */
    @Override
    public JSONObject getGroupAndFieldsJson(ServiceContext sc, UUID unitId, UUID formId) {
        DaoContext dc = sc.getDaoContext();
        FormDao dao = FormHome.getDao();
        FormModel form = formId == null ? null : dao.getItem(dc, formId);
        // A unit id passed by the caller wins; the form's own unit is used only when none was
        // given.
        if (unitId == null && form != null) {
            unitId = form.getUnitId();
        }
        JSONObject json = new JSONObject();
        JSONArray fields = new JSONArray();
        for (FieldModel field : FieldHome.getDao().getVisibleItems(dc, unitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            fields.put(item);
        }
        JsonUtil.put(json, "fields", fields);
        if (form != null) {
            List<FormFieldModel> formFields = dao.getFormFields(dc, formId);
            if (form.hasGroup()) {
                Map<UUID, JSONArray> map = new HashMap<>();
                // Groups the form's field names by field group id, so each group entry below can
                // pick up its list with a single map lookup.
                for (FormFieldModel ff : formFields) {
                    if (!map.containsKey(ff.getFieldGroupId())) {
                        map.put(ff.getFieldGroupId(), new JSONArray());
                    }
                    map.get(ff.getFieldGroupId()).put(ff.getFieldName());
                }
                JSONArray groups = new JSONArray();
                String[] order = new String[]{"FTreeSerial"};
                // Only groups stored for this form are emitted, ordered by FTreeSerial. Field
                // entries whose group id matches none of them do not appear in the output.
                for (FieldGroupModel group : FieldGroupHome.getDao().getItems(dc, null, "FFormId=?", order, formId)) {
                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "fields", map.get(group.getId()));
                    JsonUtil.put(data, "collapse", group.isCollapse());
                    JSONObject item = new JSONObject();
                    JsonUtil.put(item, "value", group.getId());
                    JsonUtil.put(item, "text", group.getName());
                    JsonUtil.put(item, "level", group.getTreeLevel());
                    JsonUtil.put(item, "data", data);
                    groups.put(item);
                }
                JsonUtil.put(json, "groups", groups);
            } else {
                JSONArray selectedFields = new JSONArray();
                for (FormFieldModel ff : formFields) {
                    selectedFields.put(ff.getFieldName());
                }
                JsonUtil.put(json, "selectedFields", selectedFields);
            }
        }
        return json;
    }

    /**
     * Blocks an update that clears the default flag of a form whose stored row is the default. The
     * default therefore moves only by marking another form default, which unsets the old one in
     * doCreate or doUpdate. On create (null id) the check is skipped.
     */
    @Override
    protected void validate(ServiceContext sc, UUID entityId, FormModel entity) {
        super.validate(sc, entityId, entity);
        DaoContext dc = sc.getDaoContext();
        if (entityId != null && !entity.isDefault() && FormHome.getDao().getItem(dc, entityId).isDefault()) {
            throw new SystemException("Qs.Form.CannotUnsetDefault");
        }
    }

    /**
     * The default form of a unit cannot be deleted; the stored row is checked, not any
     * caller-supplied flag.
     */
    @Override
    protected void validateDelete(ServiceContext sc, UUID formId) {
        super.validateDelete(sc, formId);
        DaoContext dc = sc.getDaoContext();
        if (FormHome.getDao().getItem(dc, formId).isDefault()) {
            throw new SystemException("Qs.Form.CannotDeleteDefault");
        }
    }

    /**
     * The row is inserted first so its new id exists before the groups and field links are written
     * against it. Other forms are unset only afterwards, with the new id excluded.
     */
    @Override
    protected UUID doCreate(ServiceContext sc, FormModel entity) {
        UUID id = super.doCreate(sc, entity);
        setGroupAndFields(sc, id, entity);
        DaoContext dc = sc.getDaoContext();
        if (entity.isDefault()) {
            // Clears the default flag on every other form with the same unit and platform, leaving
            // this one as the only default.
            FormHome.getDao().unsetDefaultExcept(dc, entity.getUnitId(), entity.getPlatform(), id);
        }
        // Title JSON is cached in this region, so any layout change must drop it or stale field
        // metadata would be served.
        CacheHome.getCache("qs_form").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, FormModel entity) {
        super.doUpdate(sc, entityId, entity);
        setGroupAndFields(sc, entityId, entity);
        DaoContext dc = sc.getDaoContext();
        if (entity.isDefault()) {
            // The unit comes from the stored row rather than from the submitted entity.
            UUID unitId = FormHome.getDao().getItem(dc, entityId).getUnitId();
            FormHome.getDao().unsetDefaultExcept(dc, unitId, entity.getPlatform(), entityId);
        }
        CacheHome.getCache("qs_form").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_form").clear();
    }

    /**
     * Rewrites a form's layout from the submitted model. All existing groups and field links are
     * deleted before anything is inserted, so the result always matches the submission exactly and
     * nothing old is merged in.
     */
    private void setGroupAndFields(ServiceContext sc, UUID entityId, FormModel entity) {
        FormDao dao = FormHome.getDao();
        DaoContext dc = sc.getDaoContext();
        dao.deleteGroupAndFields(dc, entityId);
        if (!entity.getBoolean("hasGroup")) {
            // Flat mode: "selectedFields" becomes the form's field list with a null group id.
            JSONArray json = (JSONArray) entity.get("selectedFields");
            String[] fieldNames = JsonUtil.toStringArray(json);
            dao.setFieldNames(dc, entityId, null, fieldNames);
        } else {
            JSONArray groups = (JSONArray) entity.get("groups");
            UUID parentGroupId = null;
            FieldGroupDao groupDao = FieldGroupHome.getDao();
            // Each array entry carries "value" (group id), "text" (name), "level" and an optional
            // "data" object holding "collapse" and "fields".
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = JsonUtil.getJsonObject(groups, i);
                FieldGroupModel model = new FieldGroupModel();
                // A submitted id is reused, so a group keeps its id across the
                // delete-and-reinsert; entries without one get a random id.
                UUID groupId = JsonUtil.getUuid(group, "value", UuidUtil.randomUuid());
                int level = JsonUtil.getInt(group, "level");
                JSONObject data = group.optJSONObject("data");
                model.setId(groupId);
                model.setName(JsonUtil.getString(group, "text"));
                // nested groups hang under the most recent top-level group
                model.setParentId(level > 1 ? parentGroupId : null);
                model.setFormId(entityId);
                // The one-based array position becomes the index, preserving the submitted order.
                model.setIndex(i + 1);
                model.setCollapse(data != null && JsonUtil.getBoolean(data, "collapse", false));
                groupDao.insert(dc, model);
                // A group without "data" or without "fields" is still inserted, just with no field
                // links.
                String[] fieldNames = data == null ? null : JsonUtil.getStringArray(data, "fields", false);
                if (fieldNames != null) {
                    dao.setFieldNames(dc, entityId, groupId, fieldNames);
                }
                if (level == 1) {
                    parentGroupId = groupId;
                }
            }
            // Refreshed once after all inserts so the serials reflect the complete new tree.
            groupDao.refreshTreeSerial(dc);
        }
    }

    /**
     * With no entity id, the unit's default item stands in for a new record. Otherwise the entity
     * is loaded with only the columns this form and edit id select for the current user. Both
     * cases then delegate to the EntityModel overload.
     */
    @Override
    public JSONObject getJson(ServiceContext sc, UUID formId, UUID editId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UUID unitId = FormHome.getDao().getItem(dc, formId).getUnitId();
        EntityModel entity = null;
        if (entityId == null) {
            entity = Registry.getEntityService(unitId).getDefaultItem(sc, null, null, null);
        } else {
            String[] select = FormHome.getDao().getSqlSelect(dc, formId, editId, sc.getUserId());
            entity = Registry.getEntityService(unitId).getItem(sc, entityId, select);
        }
        return getJson(sc, formId, editId, entity);
    }

    /**
     * An empty editable condition means the form is always enabled. Otherwise the condition is
     * evaluated with the record bound under the name "entity" and the result read as a Boolean.
     */
    @Override
    public boolean isEnabled(ServiceContext sc, UUID formId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        FormModel form = FormHome.getDao().getItem(dc, formId);
        UUID unitId = form.getUnitId();
        String condition = form.getEditableCondition();
        if (StringUtil.isEmpty(condition)) {
            return true;
        }
        PlaceHolderContext ctx = new PlaceHolderContext(sc);
        ctx.setEntity("entity", unitId, entityId, true);
        return (Boolean) ctx.eval(condition);
    }

    /**
     * "title" is always present; "data" is added only for a non-null entity, so a layout can be
     * fetched without a record.
     */
    @Override
    public JSONObject getJson(ServiceContext sc, UUID formId, UUID editId, EntityModel entity) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "title", getTitleJson(sc, formId, editId));
        if (entity != null) {
            JSONObject data = getDataJson(sc, formId, editId, entity);
            JsonUtil.put(json, "data", data);
        }
        return json;
    }

    /**
     * The cast picks the UUID overload; a bare null would match both the UUID and the
     * Iterable<FieldModel> overloads and not compile.
     */
    @Override
    public JSONArray getTitleJson(ServiceContext sc, UUID formId) {
        return getTitleJson(sc, formId, (UUID) null);
    }

    /**
     * The cache key covers language, user, form and edit id, since titles are localized and the
     * field set depends on user and edit id. Entries live until a form is created, updated or
     * deleted through this service.
     */
    @Override
    @CacheResult(region = "qs_form", key = "titleJson/<0.getLanguage()>/<0.getUserId()>/<1>$<2>")
    public JSONArray getTitleJson(ServiceContext sc, UUID formId, UUID editId) {
        DaoContext dc = sc.getDaoContext();
        UUID unitId = FormHome.getDao().getItem(dc, formId).getUnitId();
        List<FieldModel> fields = FormHome.getDao().getTitleFields(dc, formId, editId, sc.getUserId());
        return getTitleJson(sc, unitId, fields);
    }

    /**
     * Turns field models into title items for the client. Properties, linkages, buttons and
     * duplicate-check field ids are loaded once per unit before the loop, so each field costs only
     * map lookups. Optional keys are written only when set, keeping items small.
     */
    @Override
    public JSONArray getTitleJson(ServiceContext sc, UUID unitId, Iterable<FieldModel> fields) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        Map<UUID, List<PropertyModel>> propertyMap = FieldHome.getDao().getPropertyMapForUnit(dc, unitId);
        Map<UUID, JSONObject> linkageMap = FieldLinkageHome.getService().getLinkageJsonMap(sc, unitId);
        Map<UUID, JSONArray> buttonMap = FieldButtonHome.getService().getButtonJsonMap(sc, unitId);
        Set<UUID> inputCheckFieldIds = DuplicationHome.getDao().getInputCheckFieldIds(dc, unitId);
        for (FieldModel field : fields) {
            UUID fieldId = field.getId();
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "id", field.getId());
            JsonUtil.put(item, "name", field.getName());
            JsonUtil.put(item, "title", field.getTitle());
            if (field.isRequired()) {
                JsonUtil.put(item, "required", true);
            }
            if (field.isReadOnly()) {
                JsonUtil.put(item, "disabled", true);
            }
            if (field.isNewRow()) {
                JsonUtil.put(item, "isNewRow", true);
            }
            if (!StringUtil.isEmpty(field.getHint())) {
                JsonUtil.put(item, "hint", field.getHint());
            }
            if (!StringUtil.isEmpty(field.getLabelColor())) {
                JsonUtil.put(item, "color", field.getLabelColor());
            }
            // A span of 1 is left out, so only wider or narrower fields carry "colSpan".
            if (field.getColSpan() != 1) {
                JsonUtil.put(item, "colSpan", field.getColSpan());
            }
            String group1 = field.getString("FTopFieldGroupName");
            if (!StringUtil.isEmpty(group1)) {
                JsonUtil.put(item, "group1", group1);
            }
            String group2 = field.getString("FFieldGroupName");
            // A "-" group name is treated like no group, so no "group2" key is written.
            if (!StringUtil.isEmpty(group2) && !"-".equals(group2)) {
                JsonUtil.put(item, "group2", group2);
                if (field.getBoolean("FFieldGroupCollapse")) {
                    JsonUtil.put(item, "group2Collapse", true);
                }
            }
            if (!StringUtil.isEmpty(field.getValidation())) {
                JsonUtil.put(item, "validation", field.getValidation());
            }
            if (field.isClientDefaultValue() && !StringUtil.isEmpty(field.getDefaultValue())) {
                JsonUtil.put(item, "defaultValueExpression", field.getDefaultValue());
            }
            if (field.hasSelectListFilterSql()) {
                JsonUtil.put(item, "hasSelectListFilterSql", true);
                JsonUtil.put(item, "selectListFilterFields", field.getSelectListFilterFields());
            }
            if (linkageMap.containsKey(fieldId)) {
                JsonUtil.put(item, "linkage", linkageMap.get(fieldId));
            }
            if (buttonMap.containsKey(fieldId)) {
                JsonUtil.put(item, "buttons", buttonMap.get(fieldId));
            }
            if (inputCheckFieldIds.contains(fieldId)) {
                JsonUtil.put(item, "checkDuplicationOnInput", true);
            }
            // Fields that check duplicates on input and entity-type fields both get autocomplete;
            // only the former also get "checkDuplicationOnInput".
            if (inputCheckFieldIds.contains(fieldId) || field.isEntityType()) {
                JsonUtil.put(item, "autoComplete", true);
            }
            // Stored field properties are applied to the item first; the box-specific fill runs
            // after them on the same item.
            if (propertyMap.containsKey(field.getId())) {
                for (PropertyModel property : propertyMap.get(field.getId())) {
                    BoxUtil.setProperty(sc, item, property.getName(), property.getValue());
                }
            }
            BoxUtil.fillFormTitleJson(sc, item, field);
            json.put(item);
        }
        return json;
    }

    /**
     * Same loading pattern as getJson, returning only the data object.
     */
    @Override
    public JSONObject getDataJson(ServiceContext sc, UUID formId, UUID editId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UUID unitId = FormHome.getDao().getItem(dc, formId).getUnitId();
        EntityModel entity = null;
        if (entityId == null) {
            entity = Registry.getEntityService(unitId).getDefaultItem(sc, null, null, null);
        } else {
            String[] select = FormHome.getDao().getSqlSelect(dc, formId, editId, sc.getUserId());
            entity = Registry.getEntityService(unitId).getItem(sc, entityId, select);
        }
        return getDataJson(sc, formId, editId, entity);
    }

    /**
     * Builds the data object field by field from the form's data fields. When the unit supports
     * edit types, the edit id is written into the entity as well as the JSON, so the box fills see
     * it. The entity must be non-null here, and it is modified in place.
     */
    @Override
    public JSONObject getDataJson(ServiceContext sc, UUID formId, UUID editId, EntityModel entity) {
        DaoContext dc = sc.getDaoContext();
        UUID unitId = FormHome.getDao().getItem(dc, formId).getUnitId();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        JSONObject js = new JSONObject();
        if (unit.supportEditType()) {
            entity.put(unit.getEditField(), editId);
            JsonUtil.put(js, unit.getEditField(), editId);
        }
        for (FieldModel field : FormHome.getDao().getDataFields(dc, formId, editId, sc.getUserId())) {
            BoxUtil.fillFormDataJson(sc, js, field, entity);
        }
        return js;
    }

    /**
     * Variant driven by a list of field names instead of a form: both the select columns and the
     * data fields come from the list service for that unit and user.
     */
    @Override
    public JSONObject getDataJson(ServiceContext sc, UUID unitId, String[] fieldNames, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UUID userId = sc.getUserId();
        String[] select = ListHome.getDao().getSqlSelect(dc, unitId, fieldNames, userId);
        EntityModel entity = Registry.getEntityService(unitId).getItem(sc, entityId, select);
        JSONObject js = new JSONObject();
        for (FieldModel field : ListHome.getDao().getDataFields(dc, unitId, fieldNames, userId)) {
            BoxUtil.fillFormDataJson(sc, js, field, entity);
        }
        return js;
    }

    /**
     * Prefills a child record with the master record's id. A field relation writes the master id
     * into field1, unless the data already has that key, so a caller's value wins. Otherwise the
     * field in unit2 that holds the opposite relation gets the master id, overwriting any value;
     * nothing is written when no such field exists. A null relation or master id leaves the data
     * untouched.
     */
    @Override
    @Transaction(propagation = 4)
    public void fillRelationJson(ServiceContext sc, UUID relationId, UUID masterEntityId, JSONObject data) {
        DaoContext dc = sc.getDaoContext();
        if (relationId != null && masterEntityId != null) {
            RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
            if (relation.isFieldRelation()) {
                if (!data.has(relation.getField1())) {
                    JsonUtil.put(data, relation.getField1(), masterEntityId);
                }
            } else {
                FieldModel field = FieldHome.getDao().optItemByRelation(dc, relation.getUnitId2(), relation.getOppositeId());
                if (field != null) {
                    JsonUtil.put(data, field.getName(), masterEntityId);
                }
            }
        }
    }

    /**
     * Creates the default form for a new entity unit. A "Basic information" group holds the name
     * field, plus parent, status, user and department fields where the unit has those features.
     * Example: a tree unit with workflow gets name, parent and status.
     */
    @Override
    public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
        DaoContext dc = sc.getDaoContext();
        FormModel form = new FormModel();
        form.setUnitId(unit.getId());
        form.setName(TextResourceHome.getText("Qs.Form.Default"));
        form.setDefault(true);
        form.setGroupMode("Double");
        form.setIndex(1);
        UUID formId = FormHome.getDao().insert(dc, form);
        FieldGroupModel group = new FieldGroupModel();
        group.setFormId(formId);
        group.setUnitId(unit.getId());
        group.setName(TextResourceHome.getText("Qs.FieldGroup.BasicInformation"));
        group.setIndex(1);
        UUID groupId = FieldGroupHome.getDao().insert(dc, group);
        // Refreshed right after each group insert so its tree serial is set before field names are
        // linked.
        FieldGroupHome.getDao().refreshTreeSerial(dc);
        List<String> fieldNames = new ArrayList<>();
        // The name field's postfix is trimmed before use, unlike the other fields added here.
        fieldNames.add(FieldModel.trimPostfix(unit.getNameField()));
        if (unit.isTreeStructure()) {
            fieldNames.add(unit.getParentField());
        }
        if (unit.supportWorkflow()) {
            fieldNames.add(unit.getStatusField());
        }
        if (unit.supportUser()) {
            fieldNames.add(unit.getUserField());
        }
        if (unit.supportDepartment()) {
            fieldNames.add(unit.getDepartmentField());
        }
        FormHome.getDao().setFieldNames(dc, formId, groupId, ArrayUtil.toStringArray(fieldNames));
        // The management group exists only when the unit records create or update info. Each
        // enabled kind adds three fields: user, department and time.
        if (unit.recordCreateInfo() || unit.recordUpdateInfo()) {
            group = new FieldGroupModel();
            group.setFormId(formId);
            group.setUnitId(unit.getId());
            group.setName(TextResourceHome.getText("Qs.FieldGroup.Management"));
            group.setIndex(2);
            groupId = FieldGroupHome.getDao().insert(dc, group);
            FieldGroupHome.getDao().refreshTreeSerial(dc);
            fieldNames = new ArrayList<>();
            if (unit.recordCreateInfo()) {
                fieldNames.add(unit.getCreateUserField());
                fieldNames.add(unit.getCreateDepartmentField());
                fieldNames.add(unit.getCreateTimeField());
            }
            if (unit.recordUpdateInfo()) {
                fieldNames.add(unit.getUpdateUserField());
                fieldNames.add(unit.getUpdateDepartmentField());
                fieldNames.add(unit.getUpdateTimeField());
            }
            FormHome.getDao().setFieldNames(dc, formId, groupId, ArrayUtil.toStringArray(fieldNames));
        }
    }

    /**
     * Exports every form of the unit as a "java setFormFields(...)" line, in FIndex order. An
     * ungrouped form yields ('formId', 'a,b'). A grouped form yields ('formId', then name, group
     * id, parent id or null, and field list for each group in tree order). A form with no fields
     * yields ('formId', '').
     */
    @Override
    public String getGroupAndFieldsSql(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        Map<UUID, StringBuilder> notGroupedSqlMap = new HashMap<>();
        Map<UUID, List<String>> fieldMap = new HashMap<>();
        for (FormFieldModel formField : FormHome.getDao().getFormFieldsForSqlExport(dc, unitId)) {
            UUID formId = formField.getFormId();
            UUID groupId = formField.getFieldGroupId();
            String fieldName = formField.getFieldName();
            if (groupId == null) {
                StringBuilder sb = notGroupedSqlMap.get(formId);
                if (sb == null) {
                    // The opening quote of the field list is left open here; it is closed with
                    // "');" when the line is finished below.
                    sb = new StringBuilder("java setFormFields('").append(formId).append("', '").append(fieldName);
                    notGroupedSqlMap.put(formId, sb);
                } else {
                    sb.append(",").append(fieldName);
                }
            } else {
                if (!fieldMap.containsKey(groupId)) {
                    fieldMap.put(groupId, new ArrayList<String>());
                }
                fieldMap.get(groupId).add(fieldName);
            }
        }
        // Loads the groups of all the unit's forms in one query, ordered by form and then tree
        // serial, so each form's groups append in tree order.
        String where = "FFormId in (select FId from TsForm where FUnitId=?)";
        String[] order = new String[]{"FFormId", "FTreeSerial"};
        Map<UUID, StringBuilder> groupedSqlMap = new HashMap<>();
        for (FieldGroupModel group : FieldGroupHome.getDao().getItems(dc, null, where, order, unitId)) {
            UUID formId = group.getFormId();
            UUID groupId = group.getId();
            List<String> fieldNames = fieldMap.get(groupId);
            if (!groupedSqlMap.containsKey(formId)) {
                groupedSqlMap.put(formId, new StringBuilder("java setFormFields('").append(formId).append("'"));
            }
            StringBuilder sb = groupedSqlMap.get(formId);
            // Single quotes in group names are doubled so the name stays a valid quoted literal.
            sb.append(", '").append(group.getName() == null ? null : group.getName().replace("'", "''")).append("'");
            sb.append(", '").append(groupId).append("'");
            if (group.getParentId() == null) {
                sb.append(", null");
            } else {
                sb.append(", '").append(group.getParentId()).append("'");
            }
            if (fieldNames == null) {
                // A group with no fields still emits an empty list, keeping four values per group.
                sb.append(", ''");
            } else {
                sb.append(", '").append(StringUtil.join(fieldNames, ",")).append("'");
            }
        }
        StringBuilder sb = new StringBuilder();
        where = "FUnitId = ?";
        order = new String[]{"FIndex"};
        for (FormModel form : FormHome.getDao().getItems(dc, null, where, order, unitId)) {
            UUID formId = form.getId();
            // When a form has both ungrouped and grouped fields, only the ungrouped line is
            // emitted.
            if (notGroupedSqlMap.containsKey(formId)) {
                sb.append(notGroupedSqlMap.get(formId).append("');\n"));
            } else if (groupedSqlMap.containsKey(formId)) {
                sb.append(groupedSqlMap.get(formId).append(");\n"));
            } else {
                sb.append("java setFormFields('").append(formId).append("', '');\n");
            }
        }
        return sb.toString();
    }

}
