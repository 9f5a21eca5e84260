package com.melrivex.quicksilver.timer.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;

import org.json.JSONObject;

/**
 * Timer model.
 */
public class TimerModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept outside the record, so it is neither stored nor carried by put/get. The scheduler
	 * recomputes it on every initialize and reload.
	 */
	private Date nextTime;

	public TimerModel() {
	}

	public TimerModel(Record r) {
		super(r);
	}

	public TimerModel(ResultSet rs) {
		super(rs);
	}

	public TimerModel(JSONObject json) {
		super(json);
	}

	/**
	 * Gets base time.
	 * 
	 * @return the base time
	 */
	public Date getBaseTime() {
		return getDate("FBaseTime");
	}

	/**
	 * Gets timer type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return getString("FType");
	}

	/**
	 * Gets routine.
	 * 
	 * @return the routine
	 */
	public String getRoutine() {
		return getString("FRoutine");
	}

	/**
	 * Gets arguments.
	 * 
	 * @return the arguments
	 */
	public String getArguments() {
		return getString("FArguments");
	}

	/**
	 * Gets interval type.
	 * 
	 * @return the interval type
	 */
	public String getIntervalType() {
		return getString("FIntervalType");
	}

	/**
	 * Gets interval length.
	 * 
	 * @return the interval length
	 */
	public int getIntervalLength() {
		return getInt("FIntervalLength");
	}

	/**
	 * Checks if is end day of month.
	 * 
	 * @return true if it's end day of month
	 */
	public boolean isMonthEnd() {
		// Honoured only for month intervals whose base day is after the 20th; see getNextTime in
		// the timer service.
		return getBoolean("FMonthEnd");
	}

	/**
	 * Gets system startup action.
	 * 
	 * @return the system startup action
	 */
	public String getSystemStartupAction() {
		return getString("FSystemStartupAction");
	}

	/**
	 * Checks if is run once at startup.
	 * 
	 * @return true if it's run once at startup
	 */
	public boolean isRunOnce() {
		// True only for the exact text "RunOnce"; null or any other action gives false. Such
		// timers run at startup and are never scheduled.
		return "RunOnce".equals(getString("FSystemStartupAction"));
	}

	/**
	 * Gets next execution time.
	 * 
	 * @return the next execution time
	 */
	public Date getNextTime() {
		return nextTime;
	}

	/**
	 * Sets next execution time.
	 * 
	 * @param nextTime
	 *          the next execution time
	 */
	public void setNextTime(Date nextTime) {
		this.nextTime = nextTime;
	}

	/**
	 * Gets last execution time.
	 * 
	 * @return the last execution time
	 */
	public Date getLastTime() {
		return getDate("FLastTime");
	}

	/**
	 * Sets last execution time.
	 * 
	 * @param lastTime
	 *          the last execution time
	 */
	public void setLastTime(Date lastTime) {
		// In a cluster, for timers that allow concurrent runs, the scheduler overwrites this in
		// memory with the last date from the timer log.
		put("FLastTime", lastTime);
	}

	/**
	 * Checks if is enabled.
	 * 
	 * @return true if it's enabled
	 */
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}

	/**
	 * Sets whether is enabled.
	 * 
	 * @param enabled
	 *          true to make it enabled
	 */
	public void setEnbaled(boolean enabled) {
		put("FEnabled", enabled);
	}

	/**
	 * Gets timer name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return getString("FName");
	}

	/**
	 * Checks if allow concurrent run.
	 * 
	 * @return true if it allows concurrent run
	 */
	public boolean isAllowConcurrentRun() {
		// When false in a cluster, each slot is claimed by one node through trySetLastTime.
		return getBoolean("FAllowConcurrentRun");
	}

	/**
	 * Checks if allow overlap run.
	 * 
	 * @return true if it allows overlap run
	 */
	public boolean isAllowOverlapRun() {
		return getBoolean("FAllowOverlapRun");
	}

}
