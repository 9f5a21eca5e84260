package com.melrivex.quicksilver.timer.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Timer log model.
 */
public class TimerLogModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public TimerLogModel() {
	}

	public TimerLogModel(Record r) {
		super(r);
	}

	public TimerLogModel(ResultSet rs) {
		super(rs);
	}

	public TimerLogModel(JSONObject json) {
		super(json);
	}

	/**
	 * Sets timer ID.
	 * 
	 * @param timerId
	 *          the timer ID
	 */
	public void setTimerId(UUID timerId) {
		// This model only writes columns and declares no getters, so read a log through the
		// inherited accessors by the same column names.
		put("FTimerId", timerId);
	}

	/**
	 * Sets call type.
	 * 
	 * @param callType
	 *          the call type
	 */
	public void setCallType(String callType) {
		put("FCallType", callType);
	}

	/**
	 * Sets cluster node.
	 * 
	 * @param clusterNode
	 *          the cluster node
	 */
	public void setClusterNode(String clusterNode) {
		put("FClusterNode", clusterNode);
	}

	/**
	 * Sets start time.
	 * 
	 * @param startTime
	 *          the start time
	 */
	public void setStartTime(Date startTime) {
		put("FStartTime", startTime);
	}

	/**
	 * Sets end time.
	 * 
	 * @param endTime
	 *          the end time
	 */
	public void setEndTime(Date endTime) {
		put("FEndTime", endTime);
	}

	/**
	 * Sets status.
	 * 
	 * @param status
	 *          the status
	 */
	public void setStatus(String status) {
		put("FStatus", status);
	}

}
