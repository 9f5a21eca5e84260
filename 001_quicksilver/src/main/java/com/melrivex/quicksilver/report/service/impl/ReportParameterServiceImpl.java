/*
 * Serves report parameter definitions to the report page and keeps the caches that hold them in
 * step with writes. getTreeFieldsJson lists a unit's tree fields as value/text pairs and is cached
 * per language and unit. getParameterJson walks a report's visible parameters and splits them into
 * a tree selector and an edit form, resolving placeholder defaults as it goes. Every write path
 * calls the base service first and then clears cache regions, and validate checks tree parameters
 * for conflicts before saving.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.model.ReportParameterModel;
import com.melrivex.quicksilver.report.service.ReportParameterService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report parameter Service
 *
 */
public class ReportParameterServiceImpl extends EntityServiceImpl<ReportParameterModel> implements
    ReportParameterService {

  public ReportParameterServiceImpl() {
    super(ReportParameterHome.UNIT_ID, ReportParameterModel.class);
  }

  /**
   * Cached in region qs_reportparameter under the context language and the unit id; the write
   * methods below clear that whole region, so any parameter change drops these entries. The text
   * appends the title to the name: a field FDept titled Dept gives value FDept and text
   * FDept(Dept).
   */
  @Override
  @CacheResult(region = "qs_reportparameter", key = "treeFields/<0.getLanguage()>/<1>")
  public JSONArray getTreeFieldsJson(ServiceContext sc, UUID unitId) {
    DaoContext dc = sc.getDaoContext();
    JSONArray json = new JSONArray();
    for (FieldModel field : ChartParameterHome.getDao().getTreeFields(dc, unitId)) {
      JSONObject item = new JSONObject();
      JsonUtil.put(item, "value", field.getName());
      JsonUtil.put(item, "text", field.getName() + "(" + field.getTitle() + ")");
      json.put(item);
    }
    return json;
  }

  @Override
  public JSONObject getParameterJson(ServiceContext sc, UUID reportId) {
    DaoContext dc = sc.getDaoContext();
    JSONObject json = new JSONObject();
    JSONArray editTitleJson = new JSONArray();
    JSONObject editDataJson = new JSONObject();
    Record record = new Record();
    // Created on the first parameter that has a default value and then reused for the rest, so a
    // report without defaults never builds a placeholder context.
    PlaceHolderContext context = null;
    for (ReportParameterModel parameter : ReportParameterHome.getDao().getVisibleItems(dc, reportId)) {
      String defaultValue = parameter.getDefaultValue();
      if(!StringUtil.isEmpty(defaultValue)) {
        if(context == null) {
          context = new PlaceHolderContext(sc);
        }
        defaultValue = PlaceHolderUtil.replaceForText(defaultValue, context);
      }
      // A tree parameter writes flat keys onto the top-level result, so a later tree parameter in
      // the loop would overwrite the keys of an earlier one.
      if (parameter.isShowInTree()) {
        UUID unitId = parameter.getEntityUnitId();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        String where = unit.getBusinessFilterSql();
        // When the parameter's own unit is a tree, that tree is shown directly and filtered by the
        // unit's business filter SQL.
        if (unit.isTreeStructure()) {
          TreeEntityService<?> svc = Registry.getTreeEntityService(unitId);
          JsonUtil.put(json, "treeUnitCode", unit.getCode());
          JsonUtil.put(json, "treeJson", svc.getTreeJson(sc, null, 2, where));
        } else {
          // Otherwise the unit is a list, and its field named by getTreeFieldName points to a tree
          // unit. The tree unit's nodes are shown with the list records hung under them as fruits,
          // linked through that field, and each side is filtered by its own unit's business
          // filter.
          String fieldName = parameter.getTreeFieldName();
          UUID treeUnitId = FieldHome.getDao().getItem(dc, unitId, fieldName).getEntityUnitId();
          UnitModel treeUnit = UnitHome.getDao().getItem(dc, treeUnitId);
          String treeWhere = treeUnit.getBusinessFilterSql();
          TreeEntityService<?> svc = Registry.getTreeEntityService(treeUnitId);
          JSONArray treeJson = svc.getTreeJsonWithFruits(sc, null, 2, treeWhere, unitId, fieldName,
              where, false);
          JsonUtil.put(json, "treeUnitCode", treeUnit.getCode());
          JsonUtil.put(json, "fruitUnitId", unitId);
          JsonUtil.put(json, "fruitRelationField", fieldName);
          JsonUtil.put(json, "treeJson", treeJson);
        }
        JsonUtil.put(json, "treeParameterName", parameter.getName());
        JsonUtil.put(json, "treeParameterCode", parameter.getCode());
        JsonUtil.put(json, "treeParameterRequired", parameter.isRequired());
        // The resolved default of a tree parameter must be a UUID string, or UUID.fromString
        // throws IllegalArgumentException. The id is returned together with the entity's display
        // name, looked up in the parameter's own unit.
        if(!StringUtil.isEmpty(defaultValue)) {
          UUID entityId = UUID.fromString(defaultValue);
          JsonUtil.put(json, "treeEntityId", entityId);
          JsonUtil.put(json, "treeEntityName", Registry.getEntityDao(unitId).getName(dc, entityId));
        }
      } else {
        JSONObject title = new JSONObject();
        JsonUtil.put(title, "name", parameter.getCode());
        JsonUtil.put(title, "title", parameter.getName());
        if (parameter.isRequired()) {
          JsonUtil.put(title, "required", true);
        }
        // The parameter is wrapped as a FieldModel so BoxUtil can render it like a form field,
        // using the parameter code as the field name and its parent code as the parent field.
        FieldModel field = new FieldModel(parameter);
        field.put("FName", parameter.getCode());
        field.put("FParentField", parameter.getParentCode());
        BoxUtil.fillFormTitleJson(sc, title, field);
        // record is shared across the loop, so it holds the defaults of every earlier parameter as
        // well as this one when fillFormDataJson is called.
        if(!StringUtil.isEmpty(defaultValue)) {
          record.put(parameter.getCode(), defaultValue);
          BoxUtil.fillFormDataJson(sc, editDataJson, field, record);
        }
        editTitleJson.put(title);
      }
    }
    // formJson is added only when at least one non-tree parameter exists; otherwise the result has
    // no formJson key.
    if (editTitleJson.length() > 0) {
      JSONObject formJson = new JSONObject();
      JsonUtil.put(formJson, "title", editTitleJson);
      JsonUtil.put(formJson, "data", editDataJson);
      JsonUtil.put(json, "formJson", formJson);
    }
    return json;
  }

  /**
   * Both regions are cleared only after the base create returns, so a create that throws leaves
   * the caches as they were.
   */
  @Override
  public UUID create(ServiceContext sc, ReportParameterModel entity) {
    UUID reportId = super.create(sc, entity);
    CacheHome.getCache("qs_report").clear();
    CacheHome.getCache("qs_reportparameter").clear();
    return reportId;
  }

  @Override
  public void update(ServiceContext sc, UUID entityId, ReportParameterModel entity) {
    super.update(sc, entityId, entity);
    CacheHome.getCache("qs_report").clear();
    CacheHome.getCache("qs_reportparameter").clear();
  }

  @Override
  public void delete(ServiceContext sc, UUID entityId) {
    super.delete(sc, entityId);
    CacheHome.getCache("qs_report").clear();
    CacheHome.getCache("qs_reportparameter").clear();
  }

  /**
   * The base validation runs first, and the conflict check applies only to tree parameters. A new
   * parameter (null id) takes its report id from the submitted model, while an existing one takes
   * it from the stored record. A conflict raises BusinessException with key
   * Qs.ChartParameter.TreeConflict.
   */
  @Override
  protected void validate(ServiceContext sc, UUID parameterId, ReportParameterModel parameter) {
    super.validate(sc, parameterId, parameter);
    DaoContext dc = sc.getDaoContext();
    if (parameter.isShowInTree()) {
      UUID reportId;
      if (parameterId == null) {
        reportId = parameter.getReportId();
      } else {
        reportId = ReportParameterHome.getDao().getItem(dc, parameterId).getReportId();
      }
      if (ReportParameterHome.getDao().hasTreeConfliction(dc, reportId, parameterId)) {
        throw new BusinessException("Qs.ChartParameter.TreeConflict");
      }
    }
  }

  /**
   * Reordering clears only the parameter region, while create, update and delete also clear
   * qs_report.
   */
  @Override
  public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
    super.saveIndex(sc, entityIds, indices, levels, serials);
    CacheHome.getCache("qs_reportparameter").clear();
  }

}
