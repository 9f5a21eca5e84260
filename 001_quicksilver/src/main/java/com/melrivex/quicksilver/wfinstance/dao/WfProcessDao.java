package com.melrivex.quicksilver.wfinstance.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Process-instance queries keyed by process id or by an entity's unit id and entity id.
 * setRelevantData merges, so writing an existing code replaces its value instead of adding a row.
 * Both getRunningEntityProcess forms assume one running process per entity, and the
 * exceptProcessId form leaves that process out. getTerminableItems returns at most one process
 * when an entity unit or entity is given. cleanBrokenData handles one row per condition on each
 * call, so repeated calls may be needed.
 */
public interface WfProcessDao extends EntityDao<WfProcessModel> {
	/**
	 * 取得与流程实例关联的业务数据
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @param code
	 *            编码
	 * @return 返回编码所对应的业务数据
	 */
	String getRelevantData(DaoContext dc, UUID processId, String code);

	/**
	 * 取得与流程实例关联的业务数据
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @return 返回编码与业务数据的映射表
	 */
	Map<String, String> getRelevantData(DaoContext dc, UUID processId);

	/**
	 * 设置与流程实例关联的业务数据，使用的是merge而不是insert
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @param code
	 *            编码
	 * @param value
	 *            业务数据
	 */
	void setRelevantData(DaoContext dc, UUID processId, String code, String value);

	/**
	 * 取得与实体关联的流程
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param entityUnitId
	 *            实体的单元Id
	 * @param entityId
	 *            实体Id
	 * @return 返回与实体关联的流程
	 */
	List<WfProcessModel> getEntityProcesses(DaoContext dc, UUID entityUnitId, UUID entityId);

	/**
	 * 取得与实体关联的正在运行流程
	 * <p>
	 * 限制条件：一个实体只有一个正在运行流程
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param entityUnitId
	 *            实体的单元Id
	 * @param entityId
	 *            实体Id
	 * @return 返回与实体关联的正在运行流程
	 */
	WfProcessModel getRunningEntityProcess(DaoContext dc, UUID entityUnitId, UUID entityId);

	/**
	 * 取得与实体关联的正在运行流程
	 * <p>
	 * 限制条件：一个实体只有一个正在运行流程
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param unitId
	 *            实体的单元Id
	 * @param entityId
	 *            实体Id
	 * @return 返回与实体关联的正在运行流程
	 */
	WfProcessModel getRunningEntityProcess(DaoContext dc, UUID unitId, UUID entityId, UUID workflowId);

	/**
	 * 取得与实体关联的正在运行流程或最新的完成的流程
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param unitId
	 *            实体的单元Id
	 * @param entityId
	 *            实体Id
	 */
	WfProcessModel getLiveItem(DaoContext dc, UUID unitId, UUID entityId);

	/**
	 * 取得待终止处理的流程实例
	 * <p>
	 * 限制：如果指定了实体单元或实体，那么只能为1个流程实例
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param entityUnitId
	 *            实体单元Id
	 * @param entityId
	 *            实体Id
	 */
	List<WfProcessModel> getTerminableItems(DaoContext dc, UUID entityUnitId, UUID entityId);

	/**
	 * 修改流程实例的实体名称
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param entityUnitId
	 *            实体单元Id
	 * @param entityId
	 *            实体Id
	 * @param entityName
	 *            实体名称
	 */
	void updateEntityName(DaoContext dc, UUID entityUnitId, UUID entityId, String entityName);

	/**
	 * 在流程日志中写入信息
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @param userId
	 *            用户Id
	 * @param operation
	 *            信息
	 */
	void writeLog(DaoContext dc, UUID processId, UUID userId, String operation);

	/**
	 * 数据清理方法，只处理一个条件的一条数据
	 */
	void cleanBrokenData(DaoContext dc);
}
