/*
 * Declares the event-log service: beyond the inherited entity operations, it adds one call that
 * stores a prepared event-log entry.
 */
package com.melrivex.quicksilver.log.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.model.EventLogModel;

/*
 * 事件日志。
 * 参见EventLog的定义。
 */
public interface EventLogService extends EntityService<EventLogModel> {
	void log(ServiceContext sc, EventLogModel log);
}
