/*
 * Gives typed access to an activity row, with each getter reading and each setter writing one
 * column key of the underlying EntityModel. Text columns go through getString, ids through
 * getUuid, times through getDate and FInstant through getBoolean. The four constructors hand a
 * Record, ResultSet or JSON source straight to EntityModel, and the no-argument one starts empty
 * for the setters to fill.
 */
package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class WfActivityModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public WfActivityModel() {
		
	}
	
	public WfActivityModel(Record r) {
		super(r);
	}
	
	public WfActivityModel(ResultSet rs) {
		super(rs);
	}

	public WfActivityModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return this.getString("FName");
	}
	
	public void setName(String name) {
		this.put("FName", name);
	}
	
	public String getCode() {
		return this.getString("FCode");
	}
	
	public void setCode(String code) {
		this.put("FCode", code);
	}
	
	public UUID getProcessId() {
		return this.getUuid("FProcessId");
	}
	
	public void setProcessId(UUID processId) {
		this.put("FProcessId", processId);
	}
	
	/**
	 * Type values are plain strings; WorkItemDaoImpl's timeline query compares this column with
	 * 'Start', 'End' and 'Manual' to order and filter activities.
	 */
	public String getType() {
		return this.getString("FType");
	}
	
	public void setType(String type) {
		this.put("FType", type);
	}
	
	public String getStatus() {
		return this.getString("FStatus");
	}
	
	public void setStatus(String status) {
		this.put("FStatus", status);
	}
	
	/**
	 * The create and end times feed the timeline query's ordering, where an activity with no end
	 * time counts as still open and sorts ahead of ended rows in its group.
	 */
	public Date getCreateTime() {
		return this.getDate("FCreateTime");
	}
	
	public void setCreateTime(Date createTime) {
		this.put("FCreateTime", createTime);
	}
	
	public Date getEndTime() {
		return this.getDate("FEndTime");
	}
	
	public void setEndTime(Date endTime) {
		this.put("FEndTime", endTime);
	}
	
	public Date getTimeoutTime() {
		return this.getDate("FTimeoutTime");
	}
	
	public void setTimeoutTime(Date timeoutTime) {
		this.put("FTimeoutTime", timeoutTime);
	}
	
	public Date getRemindTime() {
		return this.getDate("FRemindTime");
	}
	
	public void setRemindTime(Date remindTime) {
		this.put("FRemindTime", remindTime);
	}
	
	public UUID getEntityId() {
		return this.getUuid("FEntityId");
	}
	
	public void setEntityId(UUID entityId) {
		this.put("FEntityId", entityId);
	}
	
	public UUID getEntityUnitId() {
		return this.getUuid("FEntityUnitId");
	}
	
	public void setEntityUnitId(UUID entityUnitId) {
		this.put("FEntityUnitId", entityUnitId);
	}
	
	public UUID getWorkflowId() {
		return this.getUuid("FWorkflowId");
	}
	
	public void setWorkflowId(UUID workflowId) {
		this.put("FWorkflowId", workflowId);
	}
	
	public UUID getVersionId() {
		return this.getUuid("FVersionId");
	}
	
	public void setVersionId(UUID versionId) {
		this.put("FVersionId", versionId);
	}
	
	/**
	 * Node ids are also copied onto work items and participant rows, so the same value links an
	 * activity to its items.
	 */
	public UUID getNodeId() {
		return this.getUuid("FNodeId");
	}
	
	public void setNodeId(UUID nodeId) {
		this.put("FNodeId", nodeId);
	}
	
	public boolean isInstant() {
		return this.getBoolean("FInstant");
	}
	
	public void setInstant(boolean instant) {
		this.put("FInstant", instant);
	}
	
	public UUID getWaitingUserId() {
		return this.getUuid("FWaitingUserId");
	}
	
	public void setWaitingUserId(UUID waitingUserId) {
		this.put("FWaitingUserId", waitingUserId);
	}
	
}
