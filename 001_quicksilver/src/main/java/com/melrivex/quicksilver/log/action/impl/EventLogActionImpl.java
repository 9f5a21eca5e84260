/*
 * Records an event sent from the client side. log copies level, name and an optional description
 * from the request arguments into a new entry, marks it with the front position and passes it to
 * the event-log service registered in EventLogHome.
 */
package com.melrivex.quicksilver.log.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.EventLogHome;
import com.melrivex.quicksilver.log.action.EventLogAction;
import com.melrivex.quicksilver.log.model.EventLogModel;

import org.json.JSONObject;

/**
 * EventLog Action类
 *
 */
public class EventLogActionImpl extends EntityActionImpl<EventLogModel> implements EventLogAction {

    public EventLogActionImpl() {
        super(EventLogHome.UNIT_ID, EventLogModel.class);
    }

    public DataResult log(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        EventLogModel entity = new EventLogModel();
        entity.setLevel(JsonUtil.getString(args, "level"));
        entity.setName(JsonUtil.getString(args, "name"));
        entity.setDescription(JsonUtil.getString(args, "description", null));
        entity.setPosition(EventLogHome.POSITION_FRONT);
        EventLogHome.getService().log(sc, entity);
        // No data is sent back; the result is null once the entry has been handed to the service.
        return null;
    }
}
