package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 待办工作项实体
 */
public class WorkItemModel extends EntityModel {
	/**
	 * Kept at 1L; changing it makes previously serialized work items unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 */
	public WorkItemModel() {
	}
	
	/**
	 * 构造函数
	 * @param r Record对象
	 */
	public WorkItemModel(Record r) {
		// All values live in the EntityModel store; this class adds no fields, only typed
		// accessors over F-prefixed keys.
		super(r);
	}
	
	/**
	 * 构造函数
	 * @param rs ResultSet对象
	 */
	public WorkItemModel(ResultSet rs) {
		// Column names in the result set must match the F-prefixed keys used by the accessors, or
		// the getters find nothing.
		super(rs);
	}

	/**
	 * 构造函数
	 * @param json JSONObject对象
	 */
	public WorkItemModel(JSONObject json) {
		// JSON property names must use the same F-prefixed keys as the accessors below.
		super(json);
	}
	
	/**
	 * 获取工作项名称
	 * @return 工作项名称
	 */
	public String getName() {
		// Each accessor is a typed view over one key; a getter and its setter must name the same
		// key for a value to round-trip.
		return this.getString("FName");
	}
	
	/**
	 * 设置工作项名称
	 * @param name 工作项名称
	 */
	public void setName(String name) {
		this.put("FName", name);
	}
	
	/**
	 * 获取所属流程实例id
	 * @return 流程实例id
	 */
	public UUID getProcessId() {
		// Ids are read with getUuid, so whatever is stored under an id key must be convertible to
		// a UUID.
		return this.getUuid("FProcessId");
	}
	
	/**
	 * 设置所属流程实例id
	 * @param processId 流程实例id
	 */
	public void setProcessId(UUID processId) {
		this.put("FProcessId", processId);
	}
	
	/**
	 * 获取活动实例id
	 * @return 活动实例id
	 */
	public UUID getActivityId() {
		return this.getUuid("FActivityId");
	}
	
	/**
	 * 设置活动实例id
	 * @param activityId 活动实例id
	 */
	public void setActivityId(UUID activityId) {
		this.put("FActivityId", activityId);
	}
	
	/**
	 * 获取活动编码
	 * @return 活动编码
	 */
	public String getActivityCode() {
		return this.getString("FActivityCode");
	}
	
	/**
	 * 设置活动编码
	 * @param activityCode 活动编码
	 */
	public void setActivityCode(String activityCode) {
		this.put("FActivityCode", activityCode);
	}
	
	/**
	 * 获取状态
	 * @return 状态
	 */
	public String getStatus() {
		// Status is a plain string; nothing here limits it to a fixed set of values.
		return this.getString("FStatus");
	}

	/**
	 * 设置状态
	 * @param status 状态
	 */
	public void setStatus(String status) {
		this.put("FStatus", status);
	}

	/**
	 * 获取来源参与者名称
	 * @return 来源参与者名称
	 */
	public String getParticipantName() {
		return this.getString("FParticipantName");
	}
	
	/**
	 * 设置来源参与者名称
	 * @param participantName 来源参与者名称
	 */
	public void setParticipantName(String participantName) {
		this.put("FParticipantName", participantName);
	}
	
	/**
	 * 获取创建时间
	 * @return 创建时间
	 */
	public Date getCreateTime() {
		return this.getDate("FCreateTime");
	}

	/**
	 * 设置创建时间
	 * @param createTime 创建时间
	 */
	public void setCreateTime(Date createTime) {
		this.put("FCreateTime", createTime);
	}
	
	/**
	 * 获取领取时间
	 * @return 领取时间
	 */
	public Date getDrawTime() {
		return this.getDate("FDrawTime");
	}
	
	/**
	 * 设置领取时间
	 * @param drawTime 领取时间
	 */
	public void setDrawTime(Date drawTime) {
		this.put("FDrawTime", drawTime);
	}
	
	/**
	 * 获取结束时间
	 * @return 结束时间
	 */
	public Date getEndTime() {
		return this.getDate("FEndTime");
	}
	
	/**
	 * 设置结束时间
	 * @param endTime 结束时间
	 */
	public void setEndTime(Date endTime) {
		this.put("FEndTime", endTime);
	}
	
	/**
	 * 获取提醒时间
	 * @return 提醒时间
	 */
	public Date getRemindTime() {
		return this.getDate("FRemindTime");
	}
	
	/**
	 * 设置提醒时间
	 * @param remindTime 提醒时间
	 */
	public void setRemindTime(Date remindTime) {
		this.put("FRemindTime", remindTime);
	}
	
	/**
	 * 获取意见
	 * @return 意见
	 */
	public String getComment() {
		return this.getString("FComment");
	}
	
	/**
	 * 设置意见
	 * @param comment 意见
	 */
	public void setComment(String comment) {
		this.put("FComment", comment);
	}
	
	/**
	 * 获取执行结果
	 * @return 执行结果
	 */
	public String getResult() {
		return this.getString("FResult");
	}
	
	/**
	 * 设置执行结果
	 * @param result 执行结果
	 */
	public void setResult(String result) {
		this.put("FResult", result);
	}
	
	/**
	 * 获取目标用户id
	 * @return 目标用户id
	 */
	public UUID getProcessUserId() {
		return this.getUuid("FProcessUserId");
	}
	
	/**
	 * 设置目标用户id
	 * @param processUserId 目标用户id
	 */
	public void setProcessUserId(UUID processUserId) {
		this.put("FProcessUserId", processUserId);
	}

	/**
	 * 获取业务对象id
	 * @return 业务对象id
	 */
	public UUID getEntityId() {
		return this.getUuid("FEntityId");
	}
	
	/**
	 * 设置业务对象id
	 * @param entityId 业务对象id
	 */
	public void setEntityId(UUID entityId) {
		this.put("FEntityId", entityId);
	}
	
	/**
	 * 获取业务对象标识
	 * @return 业务对象标识
	 */
	public UUID getEntityUnitId() {
		return this.getUuid("FEntityUnitId");
	}
	
	/**
	 * 设置业务对象标识
	 * @param entityUnitId 业务对象标识
	 */
	public void setEntityUnitId(UUID entityUnitId) {
		this.put("FEntityUnitId", entityUnitId);
	}
	
	/**
	 * 获取流程定义id
	 * @return 流程定义id
	 */
	public UUID getWorkflowId() {
		return this.getUuid("FWorkflowId");
	}
	
	/**
	 * 设置流程定义id
	 * @param workflowId 流程定义id
	 */
	public void setWorkflowId(UUID workflowId) {
		this.put("FWorkflowId", workflowId);
	}
	
	/**
	 * 获取流程版本id
	 * @return 流程版本id
	 */
	public UUID getVersionId() {
		return this.getUuid("FVersionId");
	}
	
	/**
	 * 设置流程版本id
	 * @param versionId 流程版本id
	 */
	public void setVersionId(UUID versionId) {
		this.put("FVersionId", versionId);
	}
	
	/**
	 * 获取节点定义id
	 * @return 节点定义id
	 */
	public UUID getNodeId() {
		return this.getUuid("FNodeId");
	}
	
	/**
	 * 设置节点定义id
	 * @param nodeId 节点定义id
	 */
	public void setNodeId(UUID nodeId) {
		this.put("FNodeId", nodeId);
	}
	
	/**
	 * 获取流转类型
	 * @return 流转类型
	 */
	public String getFromType() {
		return this.getString("FFromType");
	}
	
	/**
	 * 设置流转类型
	 * @param fromType 流转类型
	 */
	public void setFromType(String fromType) {
		this.put("FFromType", fromType);
	}
	
	/**
	 * 获取来源用户名称
	 * @return 来源用户名称
	 */
	public String getFromUserName() {
		return this.getString("FFromUserName");
	}

	/**
	 * 设置来源用户名称
	 * @param fromUserName 来源用户名称
	 */
	public void setFromUserName(String fromUserName) {
		this.put("FFromUserName", fromUserName);
	}
	
	/**
	 * 获取目标用户名称
	 * @return 目标用户名称
	 */
	public String getToUserName() {
		return this.getString("FToUserName");
	}
	
	/**
	 * 设置目标用户名称
	 * @param toUserName 目标用户名称
	 */
	public void setToUserName(String toUserName) {
		this.put("FToUserName", toUserName);
	}
	
	/**
	 * 获取处理用户id
	 * @return 处理用户id
	 */
	public UUID getHandleUserId() {
		return this.getUuid("FHandleUserId");
	}
	
	/**
	 * 设置处理用户id
	 * @param handleUserId 处理用户id
	 */
	public void setHandleUserId(UUID handleUserId) {
		this.put("FHandleUserId", handleUserId);
	}
	
	/**
	 * 获取委托开始时间
	 * @return 委托开始时间
	 */
	public Date getDeputingStartTime() {
		return this.getDate("FDeputingStartTime");
	}
	
	/**
	 * 设置委托开始时间
	 * @param deputingStartTime 委托开始时间
	 */
	public void setDeputingStartTime(Date deputingStartTime) {
		this.put("FDeputingStartTime", deputingStartTime);
	}
	
	/**
	 * 是否可委托
	 * @return 是否可委托
	 */
	public boolean isDeputable() {
		// The setter takes a primitive, so setDeputable can never store null under FDeputable.
		return this.getBoolean("FDeputable");
	}
	
	/**
	 * 设置是否可委托
	 * @param deputable 是否可委托
	 */
	public void setDeputable(boolean deputable) {
		this.put("FDeputable", deputable);
	}
	
}
