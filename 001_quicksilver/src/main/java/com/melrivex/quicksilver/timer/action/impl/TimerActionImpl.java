/*
 * Serves the timer actions by reading a timerId UUID from the request arguments and passing it,
 * with the service context, to the timer service registered in TimerHome. The generic entity
 * actions come from the base class, keyed by the timer unit id and model class.
 */
package com.melrivex.quicksilver.timer.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.timer.TimerHome;
import com.melrivex.quicksilver.timer.action.TimerAction;
import com.melrivex.quicksilver.timer.model.TimerModel;

import java.util.UUID;

import org.json.JSONObject;

public class TimerActionImpl extends EntityActionImpl<TimerModel> implements TimerAction {
	public TimerActionImpl() {
		super(TimerHome.UNIT_ID, TimerModel.class);
	}

	@Override
	public DataResult enable(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Each of the four actions reads the timer from this same timerId argument key.
		UUID timerId = JsonUtil.getUuid(args, "timerId");
		TimerHome.getService().enable(sc, timerId);
		// The action returns null rather than a result object, so its only effect is the state
		// change in the service.
		return null;
	}

	@Override
	public DataResult disable(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID timerId = JsonUtil.getUuid(args, "timerId");
		TimerHome.getService().disable(sc, timerId);
		return null;
	}

	@Override
	public DataResult runManually(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID timerId = JsonUtil.getUuid(args, "timerId");
		// A manual run also returns null, so the caller gets no outcome back from this action.
		TimerHome.getService().runManually(sc, timerId);
		return null;
	}

	@Override
	public DataResult isRunningOnThisClusterNode(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID timerId = JsonUtil.getUuid(args, "timerId");
		boolean running = TimerHome.getService().isRunningOnThisClusterNode(sc, timerId);
		// Wraps the boolean under the key running; for example, a timer active on this node yields
		// running set to true.
		return new DataResult().put("running", running);
	}
}
