/*
 * Stores event-log entries. log defaults an empty position to "Back", truncates the description to
 * the FDescription column size, stamps the current user and time, and inserts the entry through
 * the event-log DAO.
 */
package com.melrivex.quicksilver.log.service.impl;

import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.EventLogHome;
import com.melrivex.quicksilver.log.model.EventLogModel;
import com.melrivex.quicksilver.log.service.EventLogService;
import com.melrivex.quicksilver.unit.FieldHome;

import java.util.Date;

public class EventLogServiceImpl extends EntityServiceImpl<EventLogModel> implements EventLogService {

	public EventLogServiceImpl() {
		super(EventLogHome.UNIT_ID, EventLogModel.class);
	}

	@Override
	public void log(ServiceContext sc, EventLogModel log) {
		DaoContext dc = sc.getDaoContext();
		if (StringUtil.isEmpty(log.getPosition())) {
			log.setPosition("Back");
		}
		String description = log.getDescription();
		if (!StringUtil.isEmpty(description)) {
			// The column size is only looked up when there is a non-empty description to check.
			int length = FieldHome.getDao().getItem(dc, EventLogHome.UNIT_ID, "FDescription").getSize();
			if (description.length() > length) {
				log.setDescription(StringUtil.trunc(description, length));
			}
		}
		// User and time always overwrite whatever the caller set.
		log.setUserId(sc.getUserId());
		log.setTime(new Date());
		EventLogHome.getDao().insert(dc, log);
	}
}
