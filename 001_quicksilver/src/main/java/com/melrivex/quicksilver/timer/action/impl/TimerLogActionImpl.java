/*
 * Binds the generic entity actions to the timer-log unit id and model class and adds no actions of
 * its own.
 */
package com.melrivex.quicksilver.timer.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.timer.TimerLogHome;
import com.melrivex.quicksilver.timer.action.TimerLogAction;
import com.melrivex.quicksilver.timer.model.TimerLogModel;

public class TimerLogActionImpl extends EntityActionImpl<TimerLogModel> implements TimerLogAction {
	public TimerLogActionImpl() {
		super(TimerLogHome.UNIT_ID, TimerLogModel.class);
	}
}
