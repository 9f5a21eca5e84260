/*
 * Embeds a child list of related records inside a form. The form title looks up the list layout
 * for the related unit and the current page, sends its editable column titles, and adds initial
 * rows built from the related entity's default item. Row data reads the master record's key,
 * builds a WHERE clause from the relation, queries the related entities and serializes them as a
 * JSON array. List columns and SQL export throw instead.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.layout.service.ListService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class List extends BaseBox {
  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    throw new RuntimeException("The field with type=List cannot be displayed in List.");
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "List");
    DaoContext dc = sc.getDaoContext();
    UUID slaveUnitId = field.getEntityUnitId();
    ActionContext ac = ActionContext.getThreadInstance();
    // With no action context on this thread, the page id is null and the list layout is looked up
    // without a page.
    UUID pageId = (ac == null) ? null : ac.getPage().getId();
    ListModel list = ListHome.getDao().getItem(dc, slaveUnitId, pageId);
    UUID listId = list.getId();

    ListService listService = ListHome.getService();
    JsonUtil.put(js, "titleJson", listService.getEditableTitleJson(sc, listId));

    EntityModel entity = Registry.getEntityService(slaveUnitId).getDefaultItem(sc);
    JSONObject initDataJson = listService.getDataJson(sc, listId, entity);
    // Initial data is attached only when the default entity produced at least one key.
    if (initDataJson.length() > 0) {
      JsonUtil.put(js, "initDataJson", initDataJson);
    }
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isForm) {
    // This flag marks form rendering, so any other rendering is rejected.
    if (!isForm) {
      throw new RuntimeException("The field with type=List cannot be displayed in List.");
    }

    DaoContext dc = sc.getDaoContext();
    UUID masterUnitId = field.getUnitId();
    UnitModel masterUnit = UnitHome.getDao().getItem(dc, masterUnitId);
    // The master key is read from the record through the master unit's key field name.
    UUID masterEntityId = r.getUuid(masterUnit.getKeyField());

    // With no master key there is nothing to relate, so the field is left out of the JSON.
    if (masterEntityId == null) {
      return;
    }

    UUID relationId = field.getRelationId();
    UUID slaveUnitId = field.getEntityUnitId();
    ActionContext ac = ActionContext.getThreadInstance();
    UUID pageId = (ac == null) ? null : ac.getPage().getId();
    ListModel list = ListHome.getDao().getItem(dc, slaveUnitId, pageId);
    UUID listId = list.getId();

    // The relation supplies a parameterized WHERE clause for the master id. The selected columns
    // depend on the current user, and the order comes from the list layout.
    ParamSql ps = RelationHome.getService().getSqlWhere(sc, relationId, masterEntityId);
    String where = ps.getSql();
    Object[] args = ps.getParameterArray();
    String[] select = ListHome.getDao().getSqlSelect(dc, listId, sc.getUserId());
    String[] order = ListHome.getDao().getSqlOrder(dc, listId);
    // The query runs through a derived context with access checks turned off, while serialization
    // still uses the original context.
    ServiceContext scn = sc.notCheckAccess();
    DataSet<?> ds = Registry.getEntityService(slaveUnitId).getItems(scn, select, where, order, args);
    JSONArray json = ListHome.getService().getDataJson(sc, listId, ds);
    JsonUtil.put(js, field.getName(), json);
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    throw new RuntimeException("The field with type=List does not support export.");
  }
}
