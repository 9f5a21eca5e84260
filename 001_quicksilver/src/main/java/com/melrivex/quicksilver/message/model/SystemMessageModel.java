/*
 * User-facing system message record. It can be loaded from storage, built directly from a user id
 * and content, or rendered from a NoticeModel by filling the notice's content and field-value
 * templates from a PlaceHolderContext. Typed accessors then cover the user, the content, the send
 * and timeout times, the read and timeout flags, and the unit and entity ids.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessageModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public SystemMessageModel() {
        super();
    }

    public SystemMessageModel(Record r) {
        super(r);
    }

    public SystemMessageModel(ResultSet rs) {
        super(rs);
    }

    public SystemMessageModel(JSONObject json) {
        super(json);
    }

    public SystemMessageModel(UUID userId, String subject, String content) {
        setUserId(userId);
        setContent(content);
    }

    /**
     * Sets the user and the rendered content first, then copies every key of the rendered
     * field-values JSON onto the model, so a template key such as FContent or FUserId replaces the
     * value set above. An empty template skips the copy.
     */
    public SystemMessageModel(UUID userId, NoticeModel notice, PlaceHolderContext context) {
        setUserId(userId);
        setContent(PlaceHolderUtil.replaceForText(notice.getSystemMessageContent(), context));
        String fieldValuesTemplate = notice.getSystemMessageFieldValues();
        if(!StringUtil.isEmpty(fieldValuesTemplate)) {
            JSONObject fieldValuesJson = PlaceHolderUtil.replaceForJsonObject(fieldValuesTemplate, context);
            for(String key : fieldValuesJson.keySet()) {
                put(key, JsonUtil.opt(fieldValuesJson, key));
            }
        }
    }

    public UUID getUserId() {
        return getUuid("FUserId");
    }

    public void setUserId(UUID userId) {
        put("FUserId", userId);
    }

    public String getContent() {
        return getString("FContent");
    }

    public void setContent(String content) {
        put("FContent", content);
    }

    public Date getSendTime() {
        return getDate("FSendTime");
    }

    public void setSendTime(Date sendTime) {
        put("FSendTime", sendTime);
    }

    /**
     * FTimeoutTime and the FTimeout flag are stored separately; nothing here sets one from the
     * other.
     */
    public Date getTimeoutTime() {
        return getDate("FTimeoutTime");
    }

    public void setTimeoutTime(Date timeoutTime) {
        put("FTimeoutTime", timeoutTime);
    }

    /**
     * FRead and FTimeout have setters but no typed getters in this class.
     */
    public void setRead(boolean read) {
        put("FRead", read);
    }

    public void setTimeout(boolean timeout) {
        put("FTimeout", timeout);
    }

    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    public void setUnitId(UUID unitId) {
        put("FUnitId", unitId);
    }

    public UUID getEntityId() {
        return getUuid("FEntityId");
    }

    public void setEntityId(UUID entityId) {
        put("FEntityId", entityId);
    }

}
