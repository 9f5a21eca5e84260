/*
 * Declares queries and updates on workflow activities within a process. These cover running and
 * suspended activity ids, finished predecessors of a join node, process lines, participants, node
 * status, passed lines and timeout candidates.
 */
package com.melrivex.quicksilver.wfinstance.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessLineModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * WorkItemActionImpl.finish uses two of these methods as a pair. It calls getRunningActivityIds
 * before the work item is finished. Afterwards it passes that list to getNewInstantActivity as the
 * ids to exclude, so only activities the finish just created are considered.
 */
public interface WfActivityDao extends EntityDao<WfActivityModel> {
	/**
	 * 获得下一个汇聚节点的前驱节点编码集合
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @param code
	 *            下一个节点编码
	 * @return 返回前驱节点编码
	 */
	Set<String> getFinishedPrecedentCodes(DaoContext dc, UUID processId, String code);

	/** 正在运行的环节Id的集合 */
	List<UUID> getRunningActivityIds(DaoContext dc, UUID processId);

	/** 挂起的环节Id集合 */
	List<UUID> getSuspendedActivityIds(DaoContext dc, UUID processId);

	/**
	 * 取得当前正在运行的环节Id，相同编码的环节都会活动（如会签的情形），没有则返回null
	 * <p>
	 * 限制条件：同一流程实例中同一环节编码只会运行0个或1个
	 * 
	 */
	UUID getRunningActivityId(DaoContext dc, UUID processId, String code);

	/**
	 * 获得在新增了一批运行环节后新的即时活动
	 * <p>
	 * 如果新增了一批环节后含有即时环节，则选择一个新的即时环节并返回，用于首先执行
	 * <p>
	 * 限制条件：同一流程实例的流向，有进则有出，不会出现同时拥有两个Id不同的即时环节的情况
	 * 
	 */
	WfActivityModel getNewInstantActivity(DaoContext dc, UUID processId, List<UUID> excludeActivityIds);

	/** 通过直接插入来添加流向 */
	void addLine(DaoContext dc, UUID processId, String code, String fromNodeCode, String toNodeCode);

	/** 在指定流向中，以下一个活动的编码取得流向（最新的一条记录） */
	WfProcessLineModel getLatestInLine(DaoContext dc, UUID processId, String to);

	/** 环节参与者，如果是会签则取使用结束时间为空的那个活动的参与者 */
	List<UserModel> getParticipantUsers(DaoContext dc, UUID processId, String code);

	/** 环节参与者 */
	List<UserModel> getParticipantUsers(DaoContext dc, String idSetOQL, Object... params);

	/** 判断用户是否参与过 */
	boolean isInParticipant(DaoContext dc, UUID activityId, UUID userId);

	/** 返回节点流转状态 */
	Map<String, String> getStatusMap(DaoContext dc, UUID processId);

	/** 已经流转过的流向集合 */
	Set<String> getPassedLineCodes(DaoContext dc, UUID processId);

	/**
	 * 取得超时预警的全部或最前面若干环节
	 * <p>
	 * 自动预警：一定会预警超时的环节
	 * <p>
	 * 自动超时：可能会超时的环节
	 */
	DataSet<WfActivityModel> getTimeoutItems(DaoContext dc);
}
