/*
 * Manages per-user system messages. Sending stores a new unread message and pushes a notification
 * to its recipient. The other operations mark messages read, count them or list them through the
 * DAO, always for the current user. getWhereSql limits entity queries to rows whose FUserId equals
 * the caller's user id.
 */
package com.melrivex.quicksilver.message.service.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocket;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.SystemMessageHome;
import com.melrivex.quicksilver.message.model.SystemMessageModel;
import com.melrivex.quicksilver.message.service.SystemMessageService;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageServiceImpl extends EntityServiceImpl<SystemMessageModel> implements SystemMessageService {

    public SystemMessageServiceImpl() {
        super(SystemMessageHome.UNIT_ID, SystemMessageModel.class);
    }

    @Override
    public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
        // privilegeTypeId is ignored, so every privilege type gives the same filter: only the
        // current user's own messages.
        return new ParamSql("FUserId = ?", new Object[]{sc.getUserId()});
    }

    @Override
    public void send(ServiceContext sc, SystemMessageModel model) {
        DaoContext dc = sc.getDaoContext();
        // The read, timeout and send-time values are overwritten whatever the caller set. Content
        // is cut to what FieldUtil.trunc allows for the FContent field before the insert.
        model.setRead(false);
        model.setTimeout(false);
        model.setSendTime(new Date());
        model.setContent(FieldUtil.trunc(SystemMessageHome.UNIT_ID, "FContent", model.getContent()));
        SystemMessageHome.getDao().insert(dc, model);
        // Sent after the insert with a null payload, so the push only signals that something is
        // new and the client has to fetch the message itself.
        InnerJocket.sendMessage(model.getUserId(), "Qs.SystemMessage.New", null);
    }

    @Override
    public boolean read(ServiceContext sc, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        return SystemMessageHome.getDao().read(dc, entityId);
    }

    @Override
    public void readAll(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        SystemMessageHome.getDao().readAll(dc, sc.getUserId());
    }

    @Override
    public JSONArray getTodoItemsJson(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        // Taken once, so every countdown in one response is measured from the same moment.
        Date now = new Date();
        for (SystemMessageModel model : SystemMessageHome.getDao().getTodoItems(dc, sc.getUserId())) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "id", model.getId());
            JsonUtil.put(item, "text", model.getContent());
            // countdown appears only for messages with a timeout time.
            if (model.getTimeoutTime() != null) {
                JsonUtil.put(item, "countdown", DateUtil.sub(model.getTimeoutTime(), now, 13));
            }
            // unitId and entityId are added only when both are set, so a client sees both or
            // neither.
            if (model.getUnitId() != null && model.getEntityId() != null) {
                JsonUtil.put(item, "unitId", model.getUnitId());
                JsonUtil.put(item, "entityId", model.getEntityId());
            }
            json.put(item);
        }
        return json;
    }

    @Override
    public int getNewItemCount(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        return SystemMessageHome.getDao().getNewItemCount(dc, sc.getUserId());
    }
}
