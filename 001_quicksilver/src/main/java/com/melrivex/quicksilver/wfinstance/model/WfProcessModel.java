/*
 * Gives typed access to a process row by reading and writing column keys of the underlying
 * EntityModel through getString, getUuid and getDate. Most columns have a getter and setter pair.
 * The terminator id and create time can only be set here. The constructors pass a Record,
 * ResultSet or JSON source to EntityModel, or start empty for the setters to fill.
 */
package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class WfProcessModel extends EntityModel {

	private static final long serialVersionUID = 1L;
	
	public WfProcessModel() {
		
	}
	
	public WfProcessModel(Record r) {
		super(r);
	}
	
	public WfProcessModel(ResultSet rs) {
		super(rs);
	}

	public WfProcessModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return this.getString("FName");
	}
	
	public void setName(String name) {
		this.put("FName", name);
	}
	
	public UUID getWorkflowId() {
		return this.getUuid("FWorkflowId");
	}
	
	public void setWorkflowId(UUID workflowId) {
		this.put("FWorkflowId", workflowId);
	}
	
	public String getStatus() {
		return this.getString("FStatus");
	}
	
	public void setStatus(String status) {
		this.put("FStatus", status);
	}
	
	/**
	 * WorkItemDaoImpl's timeline query joins this user id column to TsUser to show a participant
	 * name for the start activity.
	 */
	public UUID getUserId() {
		return this.getUuid("FUserId");
	}
	
	public void setUserId(UUID userId) {
		this.put("FUserId", userId);
	}
	
	public UUID getDepartmentId() {
		return this.getUuid("FDepartmentId");
	}
	
	public void setDepartmentId(UUID departmentId) {
		this.put("FDepartmentId", departmentId);
	}
	
	public UUID getEntityUnitId() {
		return this.getUuid("FEntityUnitId");
	}
	
	public void setEntityUnitId(UUID entityUnitId) {
		this.put("FEntityUnitId", entityUnitId);
	}
	
	public UUID getEntityId() {
		return this.getUuid("FEntityId");
	}
	
	public void setEntityId(UUID entityId) {
		this.put("FEntityId", entityId);
	}
	
	public Date getStartTime() {
		return this.getDate("FStartTime");
	}
	
	public void setStartTime(Date startTime) {
		this.put("FStartTime", startTime);
	}
	
	public Date getEndTime() {
		return this.getDate("FEndTime");
	}
	
	public void setEndTime(Date endTime) {
		this.put("FEndTime", endTime);
	}
	
	public Date getRemindTime() {
		return this.getDate("FRemindTime");
	}
	
	public void setRemindTime(Date remindTime) {
		this.put("FRemindTime", remindTime);
	}
	
	/**
	 * Has no matching getter in this class; the value is only stored under its column key, as is
	 * the create time below.
	 */
	public void setTerminatorId(UUID terminatorId) {
		this.put("FTerminatorId", terminatorId);
	}
	
	public void setCreateTime(Date createTime) {
		this.put("FCreateTime", createTime);
	}
	
	public UUID getVersionId() {
		return this.getUuid("FVersionId");
	}
	
	public void setVersionId(UUID versionId) {
		this.put("FVersionId", versionId);
	}
	
}
