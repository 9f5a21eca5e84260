/*
 * Declares the timer-log action type with no actions beyond the generic ones.
 */
package com.melrivex.quicksilver.timer.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.timer.model.TimerLogModel;

public interface TimerLogAction extends EntityAction<TimerLogModel> {
}
