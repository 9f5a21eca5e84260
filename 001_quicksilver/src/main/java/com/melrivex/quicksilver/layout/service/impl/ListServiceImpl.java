/*
 * Builds the JSON that list views consume: column titles for desktop, mobile and editable lists,
 * row data (whole or one page), and the field choices for a list editor. It also creates and
 * extends a unit's lists when an entity unit is created or gains features, exports list field
 * assignments as script lines, and builds select-list filter SQL from form placeholders. The
 * public title methods look up the list's unit and its user-visible fields through ListDao, then
 * hand them to the private builders. Cached title results live in the "qs_list" region, which
 * every list create, update and delete clears, so cached titles never outlast a change to list
 * settings.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPlatform;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ListColorHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.dao.ListDao;
import com.melrivex.quicksilver.layout.model.ListColorModel;
import com.melrivex.quicksilver.layout.model.ListFieldModel;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.layout.service.ListService;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListServiceImpl extends EntityServiceImpl<ListModel> implements
    ListService {
  /**
   * Registers ListHome.UNIT_ID and ListModel as the unit and model that the base entity service
   * manages.
   */
  public ListServiceImpl() {
    super(ListHome.UNIT_ID, ListModel.class);
  }

  /**
   * Cached per language, user and list id. Reads the list's unit id, then the title fields the
   * current user may see, and passes both to the private builder.
   */
  @Override
  @CacheResult(region = "qs_list", key = "titleJson/<0.getLanguage()>/<0.getUserId()>/<1>")
  public JSONObject getTitleJson(ServiceContext sc, UUID listId) {
    DaoContext dc = sc.getDaoContext();
    ListDao dao = ListHome.getDao();

    UUID unitId = dao.getItem(dc, listId).getUnitId();
    DataSet<FieldModel> fields = dao.getTitleFields(dc, listId, sc.getUserId());

    return getTitleJson(sc, unitId, fields);
  }

  /**
   * Same lookup as getTitleJson, but builds the mobile layout; the separate key prefix keeps
   * desktop and mobile results apart in the shared region.
   */
  @Override
  @CacheResult(region = "qs_list", key = "mobileTitleJson/<0.getLanguage()>/<0.getUserId()>/<1>")
  public JSONObject getMobileTitleJson(ServiceContext sc, UUID listId) {
    DaoContext dc = sc.getDaoContext();
    ListDao dao = ListHome.getDao();

    UUID unitId = dao.getItem(dc, listId).getUnitId();
    DataSet<FieldModel> fields = dao.getTitleFields(dc, listId, sc.getUserId());

    return getMobileTitleJson(sc, unitId, fields);
  }

  /**
   * Fields are chosen by explicit names on a unit instead of a stored list, so the cache key
   * includes the name argument after the unit id.
   */
  @Override
  @CacheResult(region = "qs_list", key = "titleJson/<0.getLanguage()>/<0.getUserId()>/<1>$<2>")
  public JSONObject getTitleJson(ServiceContext sc, UUID unitId, String[] fieldNames) {
    DaoContext dc = sc.getDaoContext();
    ListDao dao = ListHome.getDao();

    List<FieldModel> fields = dao.getTitleFields(dc, unitId, fieldNames, sc.getUserId());

    return getTitleJson(sc, unitId, fields);
  }

  /**
   * A null unit skips the unit lookup, so the result has no keyField, nameField or per-field
   * properties; only field entries and color rules are built.
   */
  @Override
  public JSONObject getTitleJson(ServiceContext sc, Iterable<FieldModel> fields) {
    return getTitleJson(sc, null, fields);
  }

  /**
   * Produces {keyField, nameField, fields:[...], colorConditions?}, one array entry per field in
   * iteration order. Each entry gets name, title and width, then box-specific keys from BoxUtil,
   * optional align and hint, and finally the unit's stored properties for that field.
   */
  private JSONObject getTitleJson(ServiceContext sc, UUID unitId,
      Iterable<FieldModel> fields) {
    DaoContext dc = sc.getDaoContext();
    UnitModel unit = null;

    // Stays null when no unit is given, which turns off the property step in the loop.
    Map<UUID, List<PropertyModel>> propertyMap = null;
    if (unitId != null) {
      unit = UnitHome.getDao().getItem(dc, unitId);

      propertyMap = FieldHome.getDao().getPropertyMapForUnit(dc, unitId);
    }

    JSONArray array = new JSONArray();
    for(FieldModel field : fields) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "name", field.getName());
      JsonUtil.put(item, "title", field.getTitle());
      JsonUtil.put(item, "width", field.getListWidth());

      BoxUtil.fillListTitleJson(sc, item, field);

      String align = field.getListAlign();
      // Empty alignment and the value "default" are left out. For example, "right" is emitted and
      // "default" is not.
      if (StringUtil.isEmpty(align) == false && align.equals("default") == false) {
        JsonUtil.put(item, "align", align);
      }

      if (StringUtil.isEmpty(field.getHint()) == false) {
        JsonUtil.put(item, "hint", field.getHint());
      }

      // propertyMap is keyed by field id; a field with no entry gets no extra properties.
      if (propertyMap != null && propertyMap.containsKey(field.getId())) {
        for(PropertyModel property : propertyMap.get(field.getId())) {
          BoxUtil.setProperty(sc, item, property.getName(), property.getValue());
        }
      }

      array.put(item);
    }

    JSONObject result = new JSONObject();
    if (unit != null) {
      JsonUtil.put(result, "keyField", unit.getKeyField());
      JsonUtil.put(result, "nameField", unit.getNameField());
    }
    JsonUtil.put(result, "fields", array);

    // 加入颜色的条件
    JSONArray colorConditions = new JSONArray();
    // Builds one entry per color rule, holding its color, its expression and the conditions that
    // the condition service resolves from the rule's condition id.
    for (ListColorModel model : ListColorHome.getDao().getItems(dc, unitId)) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "color", model.getColor());
      JsonUtil.put(item, "expression", model.getExpression());
      UUID conditionId = model.getConditionId();
      JSONArray conditions = ConditionHome.getService().getJsonForListColor(sc, unitId, conditionId);
      JsonUtil.put(item, "conditions", conditions);
      colorConditions.put(item);
    }
    // The key is left out entirely when there are no color rules.
    if (colorConditions.length() > 0) {
      JsonUtil.put(result, "colorConditions", colorConditions);
    }
    return result;
  }

  /**
   * Mobile variant: entries carry no width, hint or color rules. Alignment comes from the
   * XListAlignRight flag: true gives "right", anything else gives "left". Row-break, format
   * template and following-field details are added through putOnTrue.
   */
  private JSONObject getMobileTitleJson(ServiceContext sc, UUID unitId,
      Iterable<FieldModel> fields) {
    DaoContext dc = sc.getDaoContext();
    UnitModel unit = null;

    Map<UUID, List<PropertyModel>> propertyMap = null;
    if (unitId != null) {
      unit = UnitHome.getDao().getItem(dc, unitId);

      propertyMap = FieldHome.getDao().getPropertyMapForUnit(dc, unitId);
    }

    JSONArray array = new JSONArray();
    for(FieldModel field : fields) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "name", field.getName());
      JsonUtil.put(item, "title", field.getTitle());

      BoxUtil.fillListTitleJson(sc, item, field);

      if (propertyMap != null && propertyMap.containsKey(field.getId())) {
        for(PropertyModel property : propertyMap.get(field.getId())) {
          BoxUtil.setProperty(sc, item, property.getName(), property.getValue());
        }
      }

      JsonUtil.put(item, "align", field.getBoolean("XListAlignRight") ? "right" : "left");
      JsonUtil.putOnTrue(item, "isNewRow", field.getBoolean("XListIsNewRow"));
      JsonUtil.putOnTrue(item, "formatTemplate", field.getMobileListFormat());
      JsonUtil.putOnTrue(item, "followingField", field.getFollowingField());

      array.put(item);
    }

    JSONObject result = new JSONObject();
    if (unit != null) {
      String defaultIcon = "quicksilver/image/unit/New-64.png";

      JsonUtil.put(result, "keyField", unit.getKeyField());
      JsonUtil.put(result, "nameField", unit.getNameField());
      // coalesce falls back to the bundled New-64 image when the unit has no big icon.
      JsonUtil.put(result, "icon", StringUtil.coalesce(unit.getBigIcon(), defaultIcon));
    }
    JsonUtil.put(result, "fields", array);

    return result;
  }

  /**
   * Decorates the builder's output with editing metadata per field. It pairs fields.get(i) with
   * array entry i, which holds only because the builder emits exactly one entry per field in the
   * same order.
   */
  @Override
  @CacheResult(region = "qs_list", key = "editableTitleJson/<0.getLanguage()>/<0.getUserId()>/<1>")
  public JSONObject getEditableTitleJson(ServiceContext sc, UUID listId) {
    DaoContext dc = sc.getDaoContext();
    UUID unitId = ListHome.getDao().getItem(dc, listId).getUnitId();
    DataSet<FieldModel> fields = ListHome.getDao().getTitleFields(dc, listId, sc.getUserId());

    Map<UUID, JSONObject> linkageMap = FieldLinkageHome.getService().getLinkageJsonMap(sc, unitId);
    // Calls the private builder directly, so this result is cached only under its own
    // editableTitleJson key.
    JSONObject json = getTitleJson(sc, unitId, fields);
    JSONArray array = json.optJSONArray("fields");

    for(int i = 0 ; i < fields.size() ; i ++) {
      FieldModel field = fields.get(i);
      JSONObject item = JsonUtil.getJsonObject(array, i);
      UUID fieldId = field.getId();

      // Required and read-only flags are added through putOnTrue; read-only maps to the client key
      // "disabled".
      JsonUtil.putOnTrue(item, "required", field.isRequired());
      JsonUtil.putOnTrue(item, "disabled", field.isReadOnly());

      if (linkageMap.containsKey(fieldId)) {
        JsonUtil.put(item, "linkage", linkageMap.get(fieldId));
      }

      // Only fields with filter SQL expose their id. That id is the entityBoxFieldId that
      // getSelectListFilterSql loads.
      if (field.hasSelectListFilterSql()) {
        JsonUtil.put(item, "id", field.getId());
        JsonUtil.put(item, "hasSelectListFilterSql", true);
        JsonUtil.put(item, "selectListFilterFields", field.getSelectListFilterFields());
      }

      if (StringUtil.isEmpty(field.getValidation()) == false) {
        JsonUtil.put(item, "validation", field.getValidation());
      }
    }

    return json;
  }

  @Override
  public JSONArray getDataJson(ServiceContext sc, UUID listId,
      Iterable<? extends Record> ds) {
    DaoContext dc= sc.getDaoContext();
    // Uses the list's data fields for the current user, which may differ from its title fields,
    // then delegates to the shared row builder.
    DataSet<FieldModel> fields = ListHome.getDao().getDataFields(dc, listId, sc.getUserId());

    return getDataJson(sc, fields, ds);
  }

  @Override
  public JSONObject getDataJson(ServiceContext sc, UUID listId, Record record) {
    DaoContext dc= sc.getDaoContext();
    DataSet<FieldModel> fields = ListHome.getDao().getDataFields(dc, listId, sc.getUserId());

    JSONObject json = new JSONObject();
    for(FieldModel field : fields) {
      BoxUtil.fillListDataJson(sc, json, field, record);
    }
    return json;
  }

  @Override
  public JSONArray getDataJson(ServiceContext sc, UUID unitId, String[] fieldNames,
      Iterable<? extends Record> ds) {
    DaoContext dc = sc.getDaoContext();
    List<FieldModel> fields = ListHome.getDao().getDataFields(dc, unitId, fieldNames,
        sc.getUserId());

    return getDataJson(sc, fields, ds);
  }

  /**
   * Appends to a's "records" each record of b whose key-field value is not already among a's
   * records, and returns the appended ids in b's order. Object a is changed in place. For example,
   * if a holds ids {X, Y} and b holds {Y, Z}, then Z is appended and [Z] is returned.
   */
  @Override
  public UUID[] mergeDataJson(ServiceContext sc, UUID unitId, JSONObject a, JSONObject b) {
    DaoContext dc = sc.getDaoContext();
    // The unit's key field names the property that identifies a record in both arrays.
    String keyField = UnitHome.getDao().getItem(dc, unitId).getKeyField();

    Set<UUID> set = new HashSet<UUID>();
    JSONArray array1 = JsonUtil.getJsonArray(a, "records");
    JSONArray array2 = JsonUtil.getJsonArray(b, "records");

    // First pass collects the ids already present in a, so each record of b is checked against
    // them.
    int n = array1.length();
    for(int i = 0 ; i < n ; i ++) {
      JSONObject item = JsonUtil.getJsonObject(array1, i);
      set.add(JsonUtil.getUuid(item, keyField));
    }

    List<UUID> entityIds = new ArrayList<UUID>();
    int n1 = array2.length();
    for(int i = 0 ; i < n1 ; i ++) {
      JSONObject item = JsonUtil.getJsonObject(array2, i);
      UUID entityId = JsonUtil.getUuid(item, keyField);

      if (set.contains(entityId) == false) {
        array1.put(item);
        entityIds.add(entityId);
      }
    }

    // Counts change only when something was appended. For example, totalSize 100 and size 20 with
    // 3 new records become 103 and 23.
    // totalSize is sent only with showPageCount and size never by getListData, so only counts
    // present are raised.
    if (entityIds.isEmpty() == false) {
      if (a.has("totalSize")) {
        JsonUtil.put(a, "totalSize", JsonUtil.getInt(a, "totalSize") + entityIds.size());
      }
      if (a.has("size")) {
        JsonUtil.put(a, "size", JsonUtil.getInt(a, "size") + entityIds.size());
      }
    }

    return ArrayUtil.toUuidArray(entityIds);
  }

  /**
   * Each record becomes one object, filled field by field by BoxUtil; an empty record set gives an
   * empty array.
   */
  @Override
  public JSONArray getDataJson(ServiceContext sc, Iterable<FieldModel> fields,
      Iterable<? extends Record> ds) {
    JSONArray array = new JSONArray();
    for(Record r : ds) {
      JSONObject object = new JSONObject();
      for(FieldModel field : fields) {
        BoxUtil.fillListDataJson(sc, object, field, r);
      }
      array.put(object);
    }
    return array;
  }

  /**
   * Pages the data: ds is wrapped as a PageDataSet of pageSize rows, moved to pageIndex, and only
   * that page is serialized. Values are the text forms from getExcelCellText. pageIndex and
   * hasNextPage are read back from the paged set after the jump.
   */
  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public JSONObject getMobileDataJson(ServiceContext sc, UUID listId, DataSet<?> ds,
      int pageSize, int pageIndex) {
    DaoContext dc = sc.getDaoContext();
    DataSet<FieldModel> fields = ListHome.getDao().getDataFields(dc, listId, sc.getUserId());

    PageDataSet pds = PageDataSet.create(ds, pageSize);
    JSONObject json = new JSONObject();
    // The jump must come before iterator() so that iteration covers the requested page and not the
    // first.
    pds.pageJump(pageIndex);

    JSONArray records = new JSONArray();
    for(Iterator iterator = pds.iterator() ; iterator.hasNext() ; ) {
      Record r = (Record) iterator.next();
      JSONObject record = new JSONObject();

      for(FieldModel field : fields) {
        JsonUtil.put(record, field.getName(), BoxUtil.getExcelCellText(sc, field, r));
      }
      records.put(record);
    }
    JsonUtil.put(json, "records", records);
    JsonUtil.put(json, "pageIndex", pds.getPageIndex());
    JsonUtil.put(json, "hasNextPage", pds.hasNextPage());

    return json;
  }

  /**
   * Runs when an entity unit is created and inserts three lists for it (default, select and
   * homepage), all with the same fields. The fields are the name field with trimPostfix applied,
   * plus the parent, status, user and department fields when the unit has those features. For
   * example, a tree unit with workflow gets [name, parent, status].
   */
  @Override
  public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
    DaoContext dc = sc.getDaoContext();
    UUID unitId = unit.getId();
    ListDao dao = ListHome.getDao();

    // 创建默认列表
    List<String> list = new ArrayList<String>();
    list.add(FieldModel.trimPostfix(unit.getNameField()));
    if (unit.isTreeStructure()) {
      list.add(unit.getParentField());
    }
    if (unit.supportWorkflow()) {
      list.add(unit.getStatusField());
    }
    if (unit.supportUser()) {
      list.add(unit.getUserField());
    }
    if (unit.supportDepartment()) {
      list.add(unit.getDepartmentField());
    }
    String[] fieldNames = ArrayUtil.toArray(String.class, list);

    String defaultListName = TextResourceHome.getText("Qs.List.DefaultListName");
    ListModel defaultList = new ListModel();
    defaultList.setUnitId(unitId);
    // ${0} in the localized text is replaced by the unit's name.
    defaultList.setName(StringUtil.replace(defaultListName, "${0}", unit.getName()));
    defaultList.setDefault(true);
    // The list is inserted first because setFieldNames attaches fields to the id that insert
    // returns.
    UUID defaultListId = dao.insert(dc, defaultList);

    dao.setFieldNames(dc, defaultListId, fieldNames);

    // 创建选择列表
    String selectListName = TextResourceHome.getText("Qs.List.SelectListName");
    // The select list's page is looked up by the code "<unit code>.SelectList", and that page is
    // expected to exist already.
    PageModel selectListPage = PageHome.getDao().getItem(dc, unit.getCode() + ".SelectList");

    ListModel selectList = new ListModel();
    selectList.setUnitId(unitId);
    selectList.setName(StringUtil.replace(selectListName, "${0}", unit.getName()));
    selectList.setDefault(false);
    selectList.setPageId(selectListPage.getId());
    UUID selectListId = dao.insert(dc, selectList);
    dao.setFieldNames(dc, selectListId, fieldNames);

    // 创建首页显示列表
    String homepageListName = TextResourceHome.getText("Qs.List.HomepageListName");
    ListModel homepageList = new ListModel();
    homepageList.setUnitId(unitId);
    homepageList.setName(StringUtil.replace(homepageListName, "${0}", unit.getName()));
    homepageList.setDefault(false);
    // The homepage list is bound to the fixed homepage page id rather than a unit page.
    homepageList.setPageId(HomepageItemHome.PAGE_ID);
    UUID homepageListId = dao.insert(dc, homepageList);
    dao.setFieldNames(dc, homepageListId, fieldNames);
  }

  /**
   * Adds only the fields for features that this update switches on (new true, old false).
   * Switching a feature off removes nothing. Each added field goes onto every list of the unit;
   * for example, enabling user support adds the user field everywhere.
   */
  @Override
  public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
    DaoContext dc = sc.getDaoContext();

    // 添加字段
    List<String> fieldNames = new ArrayList<String>();
    if (newUnit.isTreeStructure() && oldUnit.isTreeStructure() == false) {
      fieldNames.add(newUnit.getParentField());
    }
    if (newUnit.supportWorkflow() && oldUnit.supportWorkflow() == false) {
      fieldNames.add(newUnit.getStatusField());
    }
    if (newUnit.supportUser() && oldUnit.supportUser() == false) {
      fieldNames.add(newUnit.getUserField());
    }
    if (newUnit.supportDepartment() && oldUnit.supportDepartment() == false) {
      fieldNames.add(newUnit.getDepartmentField());
    }

    ListDao dao = ListHome.getDao();
    if (fieldNames.isEmpty() == false) {
      for(ListModel list : dao.getItems(dc, oldUnit.getId())) {
        for(String fieldName : fieldNames) {
          dao.addFieldName(dc, list.getId(), fieldName);
        }
      }
    }
  }

  /**
   * Emits one script line per list, such as java setListFields('<listId>', 'A,B'). A change of
   * list id between rows closes the previous line, so each list's rows must arrive together or
   * that list gets more than one line.
   */
  @Override
  @SuppressWarnings("rawtypes")
  public String getFieldsSql(ServiceContext sc, UUID unitId) {
    DaoContext dc = sc.getDaoContext();
    StringBuilder sb = new StringBuilder();

    UUID priorId = null;
    boolean isMobile = false;
    for(Iterator iterator = ListHome.getDao().getFieldsForSqlExport(dc, unitId).iterator() ; iterator.hasNext() ; ) {
      Record r = (Record) iterator.next();
      UUID listId = r.getUuid("FListId");
      // On a new list id, the previous statement is closed and the list's platform is read once
      // for all of its rows.
      if (listId.equals(priorId) == false) {
        isMobile =
            QsPlatform.isMobile(ListHome.getDao().getItem(dc, listId).getPlatform());

        if (priorId != null) {
          sb.append("');\n");
        }

        sb.append("java setListFields('").append(listId);
        sb.append("', '");
        priorId = listId;
      } else {
        sb.append(",");
      }

      sb.append(r.getString("FFieldName"));
      // Mobile lists add row-break and right-alignment flags to each name, e.g. "FName:1:0".
      if (isMobile) {
        sb.append(":").append((r.getBoolean("FIsNewRow") ? "1" : "0"));
        sb.append(":").append((r.getBoolean("FAlignRight") ? "1" : "0"));
      }
    }
    // The last statement is closed only if at least one row was written; with no rows the result
    // is "".
    if (sb.length() > 0) {
      sb.append("');\n");
    }

    return sb.toString();
  }

  /**
   * listId is null on create, so a new list may be non-default. An existing default list cannot be
   * cleared directly; the default moves only when another list is saved as default, which unsets
   * the others in doCreate or doUpdate.
   */
  @Override
  protected void validate(ServiceContext sc, UUID listId, ListModel list) {
    super.validate(sc, listId, list);
    DaoContext dc = sc.getDaoContext();

    if (listId != null && list.isDefault() == false
        && ListHome.getDao().getItem(dc, listId).isDefault() == true) {
      throw new SystemException("Qs.List.CannotUnsetDefault");
    }
  }

  /**
   * The default list cannot be deleted.
   */
  @Override
  protected void validateDelete(ServiceContext sc, UUID listId) {
    super.validateDelete(sc, listId);
    DaoContext dc = sc.getDaoContext();

    if (ListHome.getDao().getItem(dc, listId).isDefault() == true) {
      throw new SystemException("Qs.List.CannotDeleteDefault");
    }
  }

  /**
   * After the base insert, the selected fields are written. If the new list is default, every
   * other list of the same unit and platform loses the flag. The cache is cleared after all writes
   * so that no stale titles stay cached.
   */
  @Override
  protected UUID doCreate(ServiceContext sc, ListModel entity) {
    UUID entityId = super.doCreate(sc, entity);
    setFields(sc, entityId, entity);

    if (entity.isDefault() == true) {
      DaoContext dc = sc.getDaoContext();
      ListHome.getDao().unsetDefaultExcept(dc, entity.getUnitId(), entity.getPlatform(), entityId);
    }
    CacheHome.getCache("qs_list").clear();

    return entityId;
  }

  @Override
  protected void doUpdate(ServiceContext sc, UUID entityId, ListModel entity) {
    super.doUpdate(sc, entityId, entity);
    setFields(sc, entityId, entity);

    if (entity.isDefault() == true) {
      DaoContext dc = sc.getDaoContext();
      // The unit id is read from the stored list, because the update clears the default flag only
      // among that unit's lists on the same platform.
      UUID unitId = ListHome.getDao().getItem(dc, entityId).getUnitId();
      ListHome.getDao().unsetDefaultExcept(dc, unitId, entity.getPlatform(), entityId);
    }
    CacheHome.getCache("qs_list").clear();
  }

  @Override
  protected void doDelete(ServiceContext sc, UUID entityId) {
    super.doDelete(sc, entityId);
    DaoContext dc = sc.getDaoContext();
    // The list's field assignments are removed after the base delete.
    ListHome.getDao().deleteFieldNames(dc, entityId);
    CacheHome.getCache("qs_list").clear();
  }

  /**
   * Fields are replaced only when the model carries a "selectedFields" array; without it, the
   * existing assignments stay as they are. Each element is converted to a ListFieldModel.
   */
  private void setFields(ServiceContext sc, UUID entityId, ListModel entity) {
    JSONArray json = (JSONArray) entity.get("selectedFields");
    if (json != null) {
      ListFieldModel[] fields = JsonUtil.toObjectArray(json, ListFieldModel.class);
      DaoContext dc = sc.getDaoContext();
      ListHome.getDao().setFields(dc, entityId, fields);
    }
  }

  /**
   * Returns null when the field has no filter SQL. Otherwise it fills the placeholders in the
   * constant and variable filter parts from the same form context and joins both with
   * SqlUtil.join.
   */
  @Override
  public ParamSql getSelectListFilterSql(ServiceContext sc, UUID entityBoxFieldId,
      JSONObject forms) {
    DaoContext dc = sc.getDaoContext();
    FieldModel field = FieldHome.getDao().getItem(dc, entityBoxFieldId);

    if (field.hasSelectListFilterSql() == false) {
      return null;
    }

    PlaceHolderContext context = getPlaceHolderContextForFilterSql(sc, field, forms);

    List<ParamSql> list = new ArrayList<ParamSql>();
    list.add(PlaceHolderUtil.replaceForSql(field.getSelectListConstantFilterSql(),
        context));
    list.add(PlaceHolderUtil.replaceForSql(field.getSelectListVariableFilterSql(),
        context));

    return SqlUtil.join(list);
  }

  /**
   * Same as getSelectListFilterSql, but returns only the constant part.
   */
  @Override
  public ParamSql getSelectListConstantFilterSql(ServiceContext sc, UUID entityBoxFieldId,
      JSONObject forms) {
    DaoContext dc = sc.getDaoContext();
    FieldModel field = FieldHome.getDao().getItem(dc, entityBoxFieldId);

    if (field.hasSelectListFilterSql() == false) {
      return null;
    }

    PlaceHolderContext context = getPlaceHolderContextForFilterSql(sc, field, forms);
    return PlaceHolderUtil.replaceForSql(field.getSelectListConstantFilterSql(), context);
  }

  /**
   * forms may carry "form", a record of the field's own unit, and "masterForm" with its
   * "masterUnitId". Each key that is present is registered under that name for placeholder lookup.
   * With null forms, the context holds only the service context.
   */
  private PlaceHolderContext getPlaceHolderContextForFilterSql(ServiceContext sc, FieldModel field,
      JSONObject forms) {
    PlaceHolderContext context = new PlaceHolderContext(sc);
    if (forms != null) {
      if (forms.has("form")) {
        Record form =
            (Record) JsonUtil.getObject(forms, "form", null, Record.class);
        context.setEntity("form", field.getUnitId(), null, form);
      }

      if (forms.has("masterForm")) {
        UUID masterUnitId = JsonUtil.getUuid(forms, "masterUnitId", null);
        Record masterForm =
            (Record) JsonUtil.getObject(forms, "masterForm", null,
                Record.class);
        context.setEntity("masterForm", masterUnitId, null, masterForm);
      }
    }
    return context;
  }

  /**
   * Feeds a list editor. "fields" holds every visible field of the unit that can show on a list,
   * as value/text pairs; "selectedFields" holds the list's current fields with their flags and is
   * empty when listId is null. When unitId is null it is taken from the list, so at least one of
   * the two ids must be given.
   */
  @Override
  public JSONObject getFieldJson(ServiceContext sc, UUID unitId, UUID listId) {
    DaoContext dc = sc.getDaoContext();
    ListDao dao = ListHome.getDao();

    if (unitId == null) {
      unitId = dao.getItem(dc, listId).getUnitId();
    }

    // 获取可供选择的字段
    JSONArray fields = new JSONArray();
    for(FieldModel field : FieldHome.getDao().getVisibleItems(dc, unitId)) {
      if (field.canDisplayOnList()) {
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "value", field.getName());
        JsonUtil.put(item, "text", field.getTitle());
        fields.put(item);
      }
    }

    // 获取已选择字段
    JSONArray selectedFields = new JSONArray();
    if (listId != null) {
      for(ListFieldModel field : dao.getListFields(dc, listId)) {
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "name", field.getFieldName());
        JsonUtil.putOnTrue(item, "isNewRow", field.isNewRow());
        JsonUtil.putOnTrue(item, "isAlignRight", field.isAlignRight());
        selectedFields.put(item);
      }
    }

    JSONObject js = new JSONObject();
    JsonUtil.put(js, "fields", fields);
    JsonUtil.put(js, "selectedFields", selectedFields);
    return js;
  }
}
