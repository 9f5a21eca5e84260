/*
 * Represents a saved query schema for a unit, and reads and writes each of its columns through the
 * EntityModel key store under an F-prefixed key. The columns cover its name, user, linked
 * condition, visibility flags, ordering index, type and SQL source. The condition tree and sort
 * order live in plain fields outside that store, so no constructor fills them and the caller sets
 * them. Two convenience constructors build a public, non-temporary, visible schema whose SQL
 * source is None: one of type condition with a condition id, and one of type collection.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 查询方案模型
 *
 */
public class QuerySchemaModel extends EntityModel {

    private static final long serialVersionUID = 6059450075364523960L;

    /**
     * Stays null until setCondition is called; it is not part of the keyed column data.
     */
    private ConditionModel condition = null;//非数据库查询获取

    /**
     * Like condition, kept outside the keyed data and null until setOrder.
     */
    private OrderFieldModel[] order = null;//非数据库查询获取

    public QuerySchemaModel() {

    }

    public QuerySchemaModel(Record r) {
        super(r);
    }

    public QuerySchemaModel(ResultSet rs) {
        super(rs);
    }

    public QuerySchemaModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Leaves FUserId, FSql, FShare and FOriginSchemaId unset, so those getters return the base
     * class result for an absent key.
     */
    public QuerySchemaModel(UUID unitId, String name, UUID conditionId, int index) {
        setUnitId(unitId);
        setName(name);
        setConditionId(conditionId);
        setIndex(index);
        setPublic(true);
        setTemp(false);
        setType("condition");
        setVisible(true);
        setSqlSource("None");
    }

    /**
     * Same defaults as the condition constructor, except that the type is collection and
     * FConditionId is never set.
     */
    public QuerySchemaModel(UUID unitId, String name, int index) {//添加到收藏夹
        setUnitId(unitId);
        setName(name);
        setIndex(index);
        setPublic(true);
        setTemp(false);
        setType("collection");
        setVisible(true);
        setSqlSource("None");
    }

    public String getName() {
        return getString("FName");
    }

    public void setName(String value) {
        put("FName", value);
    }

    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    public void setUnitId(UUID value) {
        put("FUnitId", value);
    }

    public UUID getUserId() {
        return getUuid("FUserId");
    }

    public void setUserId(UUID value) {
        put("FUserId", value);
    }

    public UUID getConditionId() {
        return getUuid("FConditionId");
    }

    public void setConditionId(UUID value) {
        put("FConditionId", value);
    }

    public UUID getOriginSchemaId() {
        return getUuid("FOriginSchemaId");
    }

    public void setOriginSchemaId(UUID value) {
        put("FOriginSchemaId", value);
    }

    public boolean isPublic() {
        return getBoolean("FPublic");
    }

    public void setPublic(boolean value) {
        put("FPublic", value);
    }

    public boolean isTemp() {
        return getBoolean("FTemp");
    }

    public void setTemp(boolean value) {
        put("FTemp", value);
    }

    public boolean isVisible() {
        return getBoolean("FVisible");
    }

    public void setVisible(boolean value) {
        put("FVisible", value);
    }

    public boolean isShare() {
        return getBoolean("FShare");
    }

    public void setShare(boolean value) {
        put("FShare", value);
    }

    public String getSqlSource() {
        return getString("FSqlSource");
    }

    public void setSqlSource(String value) {
        put("FSqlSource", value);
    }

    public String getSql() {
        return getString("FSql");
    }

    public void setSql(String value) {
        put("FSql", value);
    }

    public String getType() {
        return getString("FType");
    }

    public void setType(String value) {
        put("FType", value);
    }

    public int getIndex() {
        return getInt("FIndex");
    }

    public void setIndex(int value) {
        put("FIndex", value);
    }

    /**
     * Returns the object last passed to setCondition, or null.
     */
    public ConditionModel getCondition() {
        return condition;
    }

    public void setCondition(ConditionModel condition) {
        this.condition = condition;
    }

    public OrderFieldModel[] getOrder() {
        return order;
    }

    public void setOrder(OrderFieldModel[] order) {
        this.order = order;
    }

    /**
     * Only a setter exists here for FUpdateTime.
     */
    public void setUpdateTime(Date updateTime) {
        put("FUpdateTime", updateTime);
    }

    /**
     * This class has no setter for FParentId, so the value comes only from the source the model
     * was built from.
     */
    public UUID getParentId() {
        return getUuid("FParentId");
    }

}
