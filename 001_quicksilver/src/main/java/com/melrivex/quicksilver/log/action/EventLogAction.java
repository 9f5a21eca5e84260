package com.melrivex.quicksilver.log.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.log.model.EventLogModel;

/**
 * EventLog Action接口
 *
 */
public interface EventLogAction extends EntityAction<EventLogModel> {

}
