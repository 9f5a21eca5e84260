/*
 * Holds one report log row on BaseModel rather than EntityModel, built empty or from a Record, a
 * ResultSet or a JSON object. It reads the run's parameter text, status, start and end times, user
 * id and error message from their columns.
 */
package com.melrivex.quicksilver.report.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class ReportLogModel extends BaseModel {
	private static final long serialVersionUID = 1L;

	public ReportLogModel() {
	}
	
	public ReportLogModel(Record record) {
		super(record);
	}
	
	public ReportLogModel(ResultSet rs) {
		super(rs);
	}
	
	public ReportLogModel(JSONObject json) {
		super(json);
	}
	
	public String getParameterText() {
		return getString("FParameterText");
	}
	
	public String getStatus() {
		return getString("FStatus");
	}
	
	public Date getStartTime() {
		return getDate("FStartTime");
	}
	
	public Date getEndTime() {
		return getDate("FEndTime");
	}
	
	public UUID getUserId() {
		return getUuid("FUserId");
	}
	
	public String getErrorMessage() {
		return getString("FErrorMessage");
	}
}
