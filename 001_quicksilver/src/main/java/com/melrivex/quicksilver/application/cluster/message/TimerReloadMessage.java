/*
 * Makes each node reload its timers through TimerHome's service. It uses the default
 * ServiceContext because the message carries no context of its own.
 */
package com.melrivex.quicksilver.application.cluster.message;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.timer.TimerHome;

public class TimerReloadMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public void process() {
		ServiceContext sc = ServiceContext.getDefaultInstance();
		TimerHome.getService().reloadTimersOnThisClusterNode(sc);
	}

}
