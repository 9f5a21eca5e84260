/*
 * Holds one publish-range row for a marquee as a BaseModel, not an EntityModel: a name, a type
 * string and the UUID of the entity the range points at. Each has a setter, so ranges can be built
 * in code as well as loaded from a Record, ResultSet or JSONObject.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 信息发布范围
 */
public class MarqueePublishRangeModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public MarqueePublishRangeModel() {
        super();
    }

    public MarqueePublishRangeModel(Record r) {
        super(r);
    }

    public MarqueePublishRangeModel(ResultSet rs) {
        super(rs);
    }

    public MarqueePublishRangeModel(JSONObject json) {
        super(json);
    }

    public String getName() {
        return getString("FName");
    }

    public String getType() {
        return getString("FType");
    }

    public UUID getEntityId() {
        return getUuid("FEntityId");
    }

    public void setType(String type) {
        put("FType", type);
    }

    public void setEntityId(UUID entityId) {
        put("FEntityId", entityId);
    }

    public void setName(String name) {
        put("FName", name);
    }

}
