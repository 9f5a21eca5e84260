/*
 * Read-only typed view over a marquee entity record: each getter reads one F-prefixed field
 * through the EntityModel helpers, and the four constructors only hand their source (nothing, a
 * Record, a ResultSet or a JSONObject) to the superclass.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;

import org.json.JSONObject;

/**
 * 信息发布
 */
public class MarqueeModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public MarqueeModel() {
        super();
    }

    public MarqueeModel(Record r) {
        super(r);
    }

    public MarqueeModel(ResultSet rs) {
        super(rs);
    }

    public MarqueeModel(JSONObject json) {
        super(json);
    }

    public String getPublishType() {
        return getString("FPublishType");
    }

    public String getName() {
        return getString("FName");
    }

    public String getIconColor() {
        return getString("FIconColor");
    }

    public boolean isUseHtmlSubject() {
        return getBoolean("FUseHtmlSubject");
    }

    public String getHtmlSubject() {
        return getString("FHtmlSubject");
    }

    /**
     * Start and end come back as two separate Date fields; this class neither compares them nor
     * checks the range, so any rule on their order lives with the callers.
     */
    public Date getStartTime() {
        return getDate("FStartTime");
    }

    public Date getEndTime() {
        return getDate("FEndTime");
    }

    public String getStatus() {
        return getString("FStatus");
    }

}
