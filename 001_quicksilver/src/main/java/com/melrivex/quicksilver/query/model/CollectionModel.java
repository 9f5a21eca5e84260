/*
 * Wraps one favorites-folder item on the EntityModel base. Each constructor hands its Record,
 * ResultSet or JSONObject to the base class, and each getter reads a value back by its F-prefixed
 * key: the unit, the query schema, the entity id and the entity name.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/***
 * 收藏夹中的项目
 *
 */
public class CollectionModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    /**
     * With no source given, every key starts out unset, so each getter returns whatever the base
     * class yields for an absent key.
     */
    public CollectionModel() {

    }

    public CollectionModel(Record record) {
        super(record);
    }

    public CollectionModel(ResultSet rs) {
        super(rs);
    }

    public CollectionModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    public UUID getQuerySchemaId() {
        return getUuid("FQuerySchemaId");
    }

    public UUID getEntityId() {
        return getUuid("FEntityId");
    }

    public String getEntityName() {
        return getString("FEntityName");
    }
}
