/*
 * View item handler that renders a list of related entities under the current entity.
 * getContentJson finds the relation's target unit and the list defined for this page, then builds
 * a WHERE from the relation filter plus any business filter on the unit. It queries through the
 * unit's entity service, keeps the first page sized by the view item's record count, and turns the
 * title fields and rows into JSON. getContentHtml wraps that JSON in an EntityView.generateList
 * script call.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.RelationService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关联列表类型处理类
 */
public class ListViewItemHandler extends BaseViewItemHandler {

    /**
     * Page whose list definition is used for the related unit; it is given alongside the usual
     * handler arguments.
     */
    private UUID pageId;

    public ListViewItemHandler(ServiceContext sc, PlaceHolderContext phc, UUID pageId, ViewItemModel item, UUID entityId, Record entity) {

        super(sc, phc, item, entityId, entity);
        this.pageId = pageId;
    }

    public String getContentHtml() {

        StringBuilder sb = new StringBuilder(1024);
        sb.append("<script>");
        // When getContentJson returns null for an empty result, StringBuilder appends the text
        // null, so the script call receives null.
        sb.append("EntityView.generateList(").append(getContentJson()).append(")");
        sb.append("</script>");
        return sb.toString();
    }

    public JSONObject getContentJson() {

        ServiceContext sc = getServiceContext();
        DaoContext dc = sc.getDaoContext();
        ViewItemModel item = getItem();

        // 01. 确定关联对象的单位和列表
        UUID relationId = item.getRelationId();
        // The relation's second unit is the one whose records are listed, and its list is looked
        // up by that unit together with the page id.
        UUID unitId = RelationHome.getDao().getItem(dc, relationId).getUnitId2();
        UUID listId = ListHome.getDao().getItem(dc, unitId, pageId).getId();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        String keyField = unit.getKeyField();

        // 02. 构造 Where 子句
        List<ParamSql> parts = new ArrayList<>();

        // 关联过滤条件
        RelationService rs = RelationHome.getService();
        // Condition that links the related unit's records to this entity id.
        parts.add(rs.getSqlWhere(sc, relationId, getEntityId(), false, true));
        // 单位过滤条件
        if (unit.hasBusinessFilterSql()) {
            parts.add(new ParamSql(unit.getBusinessFilterSql()));
        }

        // 03. 执行查询
        // 组装 SQL
        String[] select = ListHome.getDao().getSqlSelect(dc, listId, sc.getUserId());
        // The parts are joined into one ParamSql, whose SQL text and parameter array are then
        // passed to getItems separately.
        ParamSql where = SqlUtil.join(parts);
        String[] order = ListHome.getDao().getSqlOrder(dc, listId);
        EntityService<?> service = Registry.getEntityService(unitId);
        DataSet<?> temp = service.getItems(sc, select, where.getSql(), order, where.getParameterArray());
        // Keeps only the first page, with the page size taken from the view item's record count.
        DataSet<?> ds = PageDataSet.create(temp, item.getRecordCount()).pageFirst();
        // An empty first page returns null, so no list data is produced for the block.
        if (ds.isEmpty()) {
            return null;
        }

        // 04. 查询头部
        DataSet<FieldModel> titleFields = ListHome.getDao().getTitleFields(dc, listId, sc.getUserId());
        JSONArray title = new JSONArray();
        for (FieldModel field : titleFields) {
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "name", field.getName());
            JsonUtil.put(object, "title", field.getTitle());
            // The "default" alignment gives right for numeric fields and center for date and
            // CheckBox fields, and adds no align key for other types. Any other non-empty value is
            // copied through, and an empty value adds none.
            if ("default".equals(field.getListAlign())) {
                if (field.isNumberType()) {
                    JsonUtil.put(object, "align", "right");
                } else if (field.isDateType() || "CheckBox".equals(field.getType())) {
                    JsonUtil.put(object, "align", "center");
                }
            } else if (!StringUtil.isEmpty(field.getListAlign())) {
                JsonUtil.put(object, "align", field.getListAlign());
            }
            title.put(object);
        }

        // 05. 构造查询结果
        // 输出结果：单位ID、单位编码、主键字段、名称字段、头部、数据行，假设头部包含三列（姓名、年龄、成绩），输出类似下面的结果：
        // { unitId: ..., unitCode: ..., keyField: ..., nameField: ..., title: [ { name: ..., title: ..., align: ... }, ... ], data: [ { id: ..., name: ..., age: ..., score: ... }, ... ] }
        JSONArray data = new JSONArray();
        for (Object o : ds) {
            Record r = (Record)o;
            JSONObject row = new JSONObject();
            // Each row holds the record's key under the unit's key field name, plus one rendered
            // text value for each title field, keyed by field name.
            row.put(keyField, r.getUuid(keyField));
            for (FieldModel field : titleFields) {
                row.put(field.getName(), BoxUtil.getExcelCellText(sc, field, r));
            }
            data.put(row);
        }

        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("unitCode", unit.getCode());
        json.put("keyField", keyField);
        json.put("nameField", unit.getNameField());
        json.put("title", title);
        json.put("data", data);
        return json;
    }
}
