/*
 * Ties a condition tree to a unit through one root ConditionGroupModel. It can be built in three
 * ways: from a stored Record, with the root group left empty; from a JSON array of items; or from
 * a single part. buildItem converts JSON recursively: an object with fieldName becomes a
 * ConditionPartModel, and any other object becomes a subgroup whose items array is converted the
 * same way.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询条件模型
 *
 */
public class ConditionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public UUID id;

    public UUID unitId;

    //使用的其实是Group对象和Part对象，没有Condition对象
    public ConditionGroupModel group;

    public ConditionModel() {

    }

    public ConditionModel(Record rs) {
        id = rs.getUuid("FId");
        unitId = rs.getUuid("FUnitId");
        group = new ConditionGroupModel();
    }

    /**
     * id stays null, and every item built here keeps index 0, so order follows the JSON array
     * order.
     */
    public ConditionModel(UUID unitId, JSONArray jsonItems) {
        this.unitId = unitId;
        group = new ConditionGroupModel();
        for (int i = 0, n = jsonItems.length(); i < n; i++)
            group.items.add(buildItem(JsonUtil.getJsonObject(jsonItems, i)));
    }

    public ConditionModel(UUID unitId, ConditionPartModel part) {
        this.unitId = unitId;
        group = new ConditionGroupModel();
        group.items.add(part);
    }

    /**
     * Part objects are told apart from groups only by the presence of fieldName, even if it holds
     * an empty value. A part's value and text default to null, while fieldName and operator are
     * read with no default.
     */
    private Object buildItem(JSONObject jsonItem) {
        if (jsonItem.has("fieldName")) {
            ConditionPartModel part = new ConditionPartModel();
            part.fieldName = JsonUtil.getString(jsonItem, "fieldName");
            part.operator = JsonUtil.getString(jsonItem, "operator");
            part.value = JsonUtil.getString(jsonItem, "value", null);
            part.text = JsonUtil.getString(jsonItem, "text", null);
            return part;
        }
        ConditionGroupModel group = new ConditionGroupModel();
        group.operator = JsonUtil.getString(jsonItem, "operator", null);
        group.relationId = JsonUtil.getUuid(jsonItem, "relationId", null);
        // The child array's length is read directly, so every group object in the JSON is expected
        // to carry an items array; an empty array yields an empty subgroup.
        JSONArray jsonChildItems = JsonUtil.getJsonArray(jsonItem, "items");
        for (int j = 0, childItemCount = jsonChildItems.length(); j < childItemCount; j++)
            group.items.add(buildItem(JsonUtil.getJsonObject(jsonChildItems, j)));
        return group;
    }

}
