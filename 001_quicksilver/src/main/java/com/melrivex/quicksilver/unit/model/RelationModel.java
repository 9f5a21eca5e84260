/*
 * Describes a link between two units as entries in the EntityModel map. Paired entries ending in 1
 * and 2 hold a unit id, a field, a delete action and a privilege type id for each side, alongside
 * a name, an opposite name and an opposite id. FType tells how the link is kept, and FTable holds
 * a table name. The two predicates at the end read FType to tell the kinds of link apart.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class RelationModel extends EntityModel {
    private static final long serialVersionUID = -5283772312522672569L;

    /**
     * Starts empty: unlike FieldModel, this constructor sets no defaults, so each entry stays
     * absent until it is set or loaded from a record, result set or JSON.
     */
    public RelationModel() {

    }

    public RelationModel(Record r) {
        super(r);
    }

    public RelationModel(ResultSet rs) {
        super(rs);
    }

    public RelationModel(JSONObject json) {
        super(json);
    }

    public UUID getOppositeId() {
        return this.getUuid("FOppositeId");
    }

    public void setOppositeId(UUID oppositeId) {
        this.put("FOppositeId", oppositeId);
    }

    public String getName() {
        return this.getString("FName");
    }

    public void setName(String name) {
        this.put("FName", name);
    }

    public String getOppositeName() {
        return this.getString("FOppositeName");
    }

    public void setOppositeName(String oppositeName) {
        this.put("FOppositeName", oppositeName);
    }

    public UUID getUnitId1() {
        return this.getUuid("FUnitId1");
    }

    public void setUnitId1(UUID unitId) {
        this.put("FUnitId1", unitId);
    }

    public UUID getUnitId2() {
        return this.getUuid("FUnitId2");
    }

    public void setUnitId2(UUID unitId) {
        this.put("FUnitId2", unitId);
    }

    /**
     * Stores any string; only "field" and "table" are recognised by the predicates below, and
     * nothing in this class restricts what a caller may store.
     */
    public String getType() {
        return this.getString("FType");
    }

    public void setType(String type) {
        this.put("FType", type);
    }

    public String getTable() {
        return this.getString("FTable");
    }

    public void setTable(String table) {
        this.put("FTable", table);
    }

    public String getField1() {
        return this.getString("FField1");
    }

    public void setField1(String field) {
        this.put("FField1", field);
    }

    public String getField2() {
        return this.getString("FField2");
    }

    public void setField2(String field) {
        this.put("FField2", field);
    }

    public String getDeleteAction1() {
        return this.getString("FDeleteAction1");
    }

    public void setDeleteAction1(String deleteAction) {
        this.put("FDeleteAction1", deleteAction);
    }

    public String getDeleteAction2() {
        return this.getString("FDeleteAction2");
    }

    public void setDeleteAction2(String deleteAction) {
        this.put("FDeleteAction2", deleteAction);
    }

    public UUID getPrivilegeTypeId1() {
        return this.getUuid("FPrivilegeTypeId1");
    }

    public void setPrivilegeTypeId1(UUID privilegeTypeId) {
        this.put("FPrivilegeTypeId1", privilegeTypeId);
    }

    public UUID getPrivilegeTypeId2() {
        return this.getUuid("FPrivilegeTypeId2");
    }

    public void setPrivilegeTypeId2(UUID privilegeTypeId) {
        this.put("FPrivilegeTypeId2", privilegeTypeId);
    }

    /**
     * Reads FType directly, the same entry that getType returns; only the exact strings "field"
     * and "table" match, so a missing or unrecognised type makes both checks false.
     */
    public boolean isFieldRelation() {
        return "field".equals(this.getString("FType"));
    }

    public boolean isTableRelation() {
        return "table".equals(this.getString("FType"));
    }
}
