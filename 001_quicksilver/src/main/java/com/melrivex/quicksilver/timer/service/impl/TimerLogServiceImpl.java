/*
 * Provides the entity service for timer log records, binding the generic entity service to the
 * timer log unit ID and TimerLogModel.
 */
package com.melrivex.quicksilver.timer.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.timer.TimerLogHome;
import com.melrivex.quicksilver.timer.model.TimerLogModel;
import com.melrivex.quicksilver.timer.service.TimerLogService;

public class TimerLogServiceImpl extends EntityServiceImpl<TimerLogModel>
		implements TimerLogService {

	public TimerLogServiceImpl() {
		super(TimerLogHome.UNIT_ID, TimerLogModel.class);
	}

}
