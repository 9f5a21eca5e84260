/*
 * Read-only view of a notice template record: three boolean flags pick the channels (system
 * message, short message, email), and string fields hold each channel's content, all read through
 * the EntityModel getters.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 通知管理
 */
public class NoticeModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public NoticeModel() {
        super();
    }

    public NoticeModel(Record r) {
        super(r);
    }

    public NoticeModel(ResultSet rs) {
        super(rs);
    }

    public NoticeModel(JSONObject json) {
        super(json);
    }

    public String getSubject() {
        return getString("FSubject");
    }

    public boolean isSendSystemMessage() {
        return getBoolean("FSendSystemMessage");
    }

    public boolean isSendShortMessage() {
        return getBoolean("FSendShortMessage");
    }

    public boolean isSendEmail() {
        return getBoolean("FSendEmail");
    }

    public String getSystemMessageContent() {
        return getString("FSystemMessageContent");
    }

    /**
     * Returns the raw template text; when it is non-empty, SystemMessageModel runs it through
     * PlaceHolderUtil.replaceForJsonObject and copies each resulting key into the new message.
     */
    public String getSystemMessageFieldValues() {
        return getString("FSystemMessageFieldValues");
    }

    public String getShortMessageContent() {
        return getString("FShortMessageContent");
    }

    /**
     * Cc and Bcc come back as single strings exactly as stored, with no splitting into addresses
     * here.
     */
    public String getEmailCc() {
        return getString("FEmailCc");
    }

    public String getEmailBcc() {
        return getString("FEmailBcc");
    }

    public String getEmailContent() {
        return getString("FEmailContent");
    }

}
