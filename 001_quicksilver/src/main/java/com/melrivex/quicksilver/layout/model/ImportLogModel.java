/*
 * Records one import run: the unit and user, start and end times, counts of total, successful,
 * failed and ignored rows, and an error message. Each constructor passes its source to BaseModel.
 * The getters and setters work on single keys, and isFinished derives the run's state from the end
 * time, so setEndTime is the step that marks a run complete.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class ImportLogModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public ImportLogModel() {
		super();
	}

	public ImportLogModel(Record r) {
		super(r);
	}

	public ImportLogModel(ResultSet rs) {
		super(rs);
	}

	public ImportLogModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		put("FUserId", userId);
	}

	/**
	 * The start time is set on its own key; nothing here orders it against FEndTime or checks that
	 * the end comes after the start.
	 */
	public Date getStartTime() {
		return getDate("FStartTime");
	}

	public void setStartTime(Date startTime) {
		put("FStartTime", startTime);
	}

	public Date getEndTime() {
		return getDate("FEndTime");
	}

	public void setEndTime(Date endTime) {
		put("FEndTime", endTime);
	}

	/**
	 * The four count setters store values independently, so nothing here makes FTotalCount equal
	 * the sum of the success, error and ignore counts.
	 */
	public int getTotalCount() {
		return getInt("FTotalCount");
	}

	public void setTotalCount(int totalCount) {
		put("FTotalCount", totalCount);
	}

	public int getSuccessCount() {
		return getInt("FSuccessCount");
	}

	public void setSuccessCount(int successCount) {
		put("FSuccessCount", successCount);
	}

	public int getErrorCount() {
		return getInt("FErrorCount");
	}

	public void setErrorCount(int errorCount) {
		put("FErrorCount", errorCount);
	}

	public int getIgnoreCount() {
		return getInt("FIgnoreCount");
	}

	public void setIgnoreCount(int ignoreCount) {
		put("FIgnoreCount", ignoreCount);
	}

	/**
	 * A run counts as finished as soon as FEndTime holds a non-null date. Before setEndTime is
	 * called, or after it is given null, this returns false.
	 */
	public boolean isFinished() {
		return (getEndTime() != null);
	}

	/**
	 * The message is kept apart from FErrorCount, so a run can have a message with a zero count or
	 * the reverse.
	 */
	public String getErrorMessage() {
		return getString("FErrorMessage");
	}

	public void setErrorMessage(String errorMessage) {
		put("FErrorMessage", errorMessage);
	}

}
