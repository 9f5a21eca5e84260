/*
 * Holds one sort entry as a field name and an integer direction, stored under "FFieldName" and
 * "FDirection" in the map kept by BaseModel; the two-argument constructor fills both, and the
 * context id can only be read.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class OrderFieldModel extends BaseModel {
	private static final long serialVersionUID = 744570095358567320L;

	public OrderFieldModel() {

    }

    public OrderFieldModel(Record r) {
        super(r);
    }

    public OrderFieldModel(ResultSet rs) {
        super(rs);
    }

    public OrderFieldModel(JSONObject json) {
        super(json);
    }

    /**
     * Relies on the implicit no-argument BaseModel constructor before writing both entries.
     */
    public OrderFieldModel(String fieldName, int direction) {
        this.setFieldName(fieldName);
        this.setDirection(direction);
    }

    /**
     * There is no setter here, so FContextId is present only when the model is loaded from a
     * record, result set or JSON.
     */
    public UUID getContextId() {
        return this.getUuid("FContextId");
    }

    public String getFieldName() {
        return this.getString("FFieldName");
    }

    public void setFieldName(String fieldName) {
        this.put("FFieldName", fieldName);
    }

    public int getDirection() {
        return this.getInt("FDirection");
    }

    public void setDirection(int direction) {
        this.put("FDirection", direction);
    }
}
