/*
 * Declares the timer actions beyond the generic entity ones: enabling or disabling a timer,
 * running it on demand, and checking whether it runs on this cluster node.
 */
package com.melrivex.quicksilver.timer.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.timer.model.TimerModel;

public interface TimerAction extends EntityAction<TimerModel> {
	DataResult enable (ActionContext ac);
	DataResult disable (ActionContext ac);
	DataResult runManually (ActionContext ac);
	DataResult isRunningOnThisClusterNode (ActionContext ac);
}
