/*
 * Manages chart parameters and turns a chart's visible parameters into the JSON the client uses to
 * render its input form and an optional tree selector. Results of getTreeFieldsJson are cached in
 * the qs_chartparameter region, so create, update, delete and saveIndex each clear that region
 * after the base operation; create, update and delete also clear qs_chart. validate runs the base
 * checks, then rejects a tree parameter when the DAO reports a tree conflict for the chart.
 */
package com.melrivex.quicksilver.chart.service.impl;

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
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.chart.service.ChartParameterService;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.registry.Registry;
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
 * 图表参数服务实现类
 */
public class ChartParameterServiceImpl extends EntityServiceImpl<ChartParameterModel> implements ChartParameterService {
    /**
     * 构造方法
     */
    public ChartParameterServiceImpl() {
        super(ChartParameterHome.UNIT_ID, ChartParameterModel.class);
    }

    /**
     * 获取参数树型数据项JSON
     * @param sc 服务器上下文
     * @param unitId 单位ID
     * @return 控件数据项的JSON串
     */
    @Override
    @CacheResult(region = "qs_chartparameter", key = "treeFields/<0.getLanguage()>/<1>")
    public JSONArray getTreeFieldsJson(ServiceContext sc, UUID unitId) {
        // Results are cached per caller language and unit ID, since the cache key is built from
        // sc.getLanguage() and unitId. Each item's text joins the field's name and title, so name
        // FDept and title Dept give FDept(Dept).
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

    /**
     * 获取输入参数的信息
     * @param sc 服务器上下文
     * @param chartId 图表ID
     * @return 输入参数信息的JSON串
     */
    @Override
    public JSONObject getParameterJson(ServiceContext sc, UUID chartId) {
        // Builds two parallel pieces: formTitleJson holds one control description per form field,
        // and formDataJson holds initial values keyed by field name. Chart-level options come
        // first, then non-tree parameters in the order the DAO returns them.
        DaoContext dc = sc.getDaoContext();
        JSONArray formTitleJson = new JSONArray();
        JSONObject formDataJson = new JSONObject();
        ChartModel chart = ChartHome.getDao().getItem(dc, chartId);
        //create 显示方式
        if (chart.supportDisplayType()) {
            UUID dictId = ChartHome.DICTID_DISPLAY_TYPE;
            JSONArray displayTypes = DictionaryHome.getService().getComboBoxItemsJson(sc, dictId);
            JSONObject title = new JSONObject();
            JsonUtil.put(title, "name", "#displayType");
            JsonUtil.put(title, "title", TextResourceHome.getText("Qs.Chart.DisplayType"));
            JsonUtil.put(title, "control", "ComboBox");
            JsonUtil.put(title, "items", displayTypes);
            // Display type is the only chart-level option marked required; the query schema combo
            // leaves required unset.
            JsonUtil.put(title, "required", true);
            formTitleJson.put(title);
            //create-data
            JsonUtil.put(formDataJson, "#displayType", chart.getDisplayType());
        }
        //create 查询方案
        if (chart.supportQuerySchema()) {
            JSONArray querySchemas = QuerySchemaHome.getService().getComboBoxItemsJson(sc, chart.getUnitId(), true);
            JSONObject title = new JSONObject();
            JsonUtil.put(title, "name", "#querySchemaId");
            JsonUtil.put(title, "title", TextResourceHome.getText("Qs.Chart.QuerySchema"));
            JsonUtil.put(title, "control", "ComboBox");
            JsonUtil.put(title, "items", querySchemas);
            formTitleJson.put(title);
            //create-data
            UUID schemaId = chart.getQuerySchemaId();
            // With no stored schema ID, neither the ID nor the name goes into the initial data, so
            // the combo starts empty.
            if (schemaId != null) {
                JsonUtil.put(formDataJson, "#querySchemaId", schemaId);
                JsonUtil.put(formDataJson, "#querySchemaName", QuerySchemaHome.getDao().getItem(dc, schemaId).getName());
            }
        }
        JSONObject json = new JSONObject();
        Record record = new Record();
        // The context is created lazily on the first parameter with a non-empty default and then
        // reused, so charts whose parameters have no defaults never build one.
        PlaceHolderContext context = null;
        for (ChartParameterModel parameter : ChartParameterHome.getDao().getVisibleItems(dc, chartId)) {
            String defaultValue = parameter.getDefaultValue();
            if (!StringUtil.isEmpty(defaultValue)) {
                if (context == null)
                    context = new PlaceHolderContext(sc);
                defaultValue = PlaceHolderUtil.replaceForText(defaultValue, context);
            }
            // Tree parameters write their keys straight into the top-level result instead of the
            // form, so if more than one visible parameter is shown in the tree, each later one
            // overwrites the earlier one's keys.
            if (parameter.isShowInTree()) {
                //如果是树型条件字段
                UUID unitId = parameter.getEntityUnitId();
                UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
                String where = unit.getBusinessFilterSql();
                // A tree-structured unit supplies the tree itself. Otherwise the tree comes from
                // the unit referenced by the parameter's tree field, with the parameter's own unit
                // rows hung beneath it as fruits linked through that field, and each side is
                // filtered by its unit's business filter SQL.
                if (unit.isTreeStructure()) {
                    //《单位》本身就是树型结构
                    TreeEntityService<?> svc = Registry.getTreeEntityService(unitId);
                    JsonUtil.put(json, "treeUnitCode", unit.getCode());
                    JsonUtil.put(json, "treeJson", svc.getTreeJson(sc, null, 2, where));
                } else {
                    //单位不是树型结构，则显示成树-枝-叶的形式
                    String fieldName = parameter.getTreeFieldName();
                    UUID treeUnitId = FieldHome.getDao().getItem(dc, unitId, fieldName).getEntityUnitId();
                    UnitModel treeUnit = UnitHome.getDao().getItem(dc, treeUnitId);
                    String treeWhere = treeUnit.getBusinessFilterSql();
                    TreeEntityService<?> svc = Registry.getTreeEntityService(treeUnitId);
                    JSONArray treeData = svc.getTreeJsonWithFruits(sc, null, 2, treeWhere, unitId, fieldName, where, false);
                    JsonUtil.put(json, "treeUnitCode", treeUnit.getCode());
                    JsonUtil.put(json, "fruitUnitId", unitId);
                    JsonUtil.put(json, "fruitRelationField", fieldName);
                    JsonUtil.put(json, "treeData", treeData);
                }
                JsonUtil.put(json, "treeParameterName", parameter.getName());
                JsonUtil.put(json, "treeParameterCode", parameter.getCode());
                JsonUtil.put(json, "treeParameterRequired", parameter.isRequired());
                if (!StringUtil.isEmpty(defaultValue)) {
                    // The resolved default must be a UUID string; any other text makes
                    // UUID.fromString throw IllegalArgumentException.
                    UUID entityId = UUID.fromString(defaultValue);
                    JsonUtil.put(json, "treeEntityId", entityId);
                    JsonUtil.put(json, "treeEntityName", Registry.getEntityDao(unitId).getName(dc, entityId));
                }
            } else {
                //create
                JSONObject title = new JSONObject();
                JsonUtil.put(title, "name", parameter.getCode());
                JsonUtil.put(title, "title", parameter.getName());
                if (parameter.isRequired())
                    JsonUtil.put(title, "required", true);
                // The parameter is dressed as a field, with FName set to its code and FParentField
                // to its parent code, so BoxUtil can build its control and value as it would for a
                // unit field.
                FieldModel field = new FieldModel(parameter);
                field.put("FName", parameter.getCode());
                field.put("FParentField", parameter.getParentCode());
                BoxUtil.fillFormTitleJson(sc, title, field);
                //create-data
                if (!StringUtil.isEmpty(defaultValue)) {
                    // The record is shared across iterations, so it still holds every earlier
                    // default when the next field's data is filled.
                    record.put(parameter.getCode(), defaultValue);
                    BoxUtil.fillFormDataJson(sc, formDataJson, field, record);
                }
                formTitleJson.put(title);
            }
        }
        // The formJson key is left out entirely when neither chart options nor non-tree parameters
        // produced a title.
        if (formTitleJson.length() > 0) {
            JSONObject formJson = new JSONObject();
            JsonUtil.put(formJson, "title", formTitleJson);
            JsonUtil.put(formJson, "data", formDataJson);
            JsonUtil.put(json, "formJson", formJson);
        }
        return json;
    }

    @Override
    public UUID create(ServiceContext sc, ChartParameterModel entity) {
        // Caches are cleared only after the base create returns, so a create that throws leaves
        // them untouched.
        UUID chartId = super.create(sc, entity);
        CacheHome.getCache("qs_chart").clear();
        CacheHome.getCache("qs_chartparameter").clear();
        return chartId;
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, ChartParameterModel entity) {
        super.update(sc, entityId, entity);
        CacheHome.getCache("qs_chart").clear();
        CacheHome.getCache("qs_chartparameter").clear();
    }

    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        super.delete(sc, entityId);
        CacheHome.getCache("qs_chart").clear();
        CacheHome.getCache("qs_chartparameter").clear();
    }

    @Override
    protected void validate(ServiceContext sc, UUID parameterId, ChartParameterModel parameter) {
        DaoContext dc = sc.getDaoContext();
        super.validate(sc, parameterId, parameter);
        //《XXX》已经区分树形结构
        if (parameter.isShowInTree()) {
            // On create there is no stored row, so the chart ID comes from the submitted entity;
            // on update it is read from the stored row. The parameter's own ID is passed to the
            // conflict check alongside the chart ID.
            UUID chartId;
            if (parameterId == null)
                chartId = parameter.getChartId();
            else
                chartId = ChartParameterHome.getDao().getItem(dc, parameterId).getChartId();
            if (ChartParameterHome.getDao().hasTreeConfliction(dc, chartId, parameterId))
                throw new BusinessException("Qs.ChartParameter.TreeConflict");
        }
    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        // Only the parameter cache is cleared here, unlike create, update and delete, which also
        // clear qs_chart.
        super.saveIndex(sc, entityIds, indices, levels, serials);
        CacheHome.getCache("qs_chartparameter").clear();
    }

}
