package com.melrivex.quicksilver.wfinstance.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfinstance.model.ParticipantModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Storage for work items and participants. addParticipants does more than insert. Depending on the
 * user it adds a to-do, hands the item to a deputy, creates and runs a public work item, only
 * clears the item for a process administrator, or submits at once when the current user adds
 * themself. getLatestParticipantId takes the user id as a String, while other methods take a UUID.
 * drawByAdministrator also clears the item, deactivates the current participant and cancels all
 * online to-dos. getParticipantsForNewDeputableItems returns only items created after startTime.
 */
public interface WorkItemDao extends EntityDao<WorkItemModel> {
	/**
	 * 添加参与者，如果用户没有待办则添加待办
	 * <p>
	 * 如果待办人在委托人列表中，则添加委托记录并委托<br />
	 * <p>
	 * 如果用的是公开工作项，则新增工作项并立即执行
	 * <p>
	 * 如果该用户为流程管理员，且工作项是参与者腾出来的，则只须腾空重走即可
	 * <p>
	 * 如果当前用户正好新增自己，则提交并执行结束
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param workItem
	 *            工作项
	 * @param userIds
	 *            用户Id集合
	 * @param drawn
	 *            是否即时参与
	 */
	void addParticipants(DaoContext dc, WorkItemModel workItem, UUID[] userIds, boolean drawn);

	/** 取得待办 */
	WorkItemModel getTodoItem(DaoContext dc, UUID processId);

	/** 取得待办 */
	WorkItemModel getTodoItem(DaoContext dc, UUID processId, UUID userId);

	/** 取得全部待办 */
	List<WorkItemModel> getTodoItemsByUser(DaoContext dc, UUID userId);

	/** 取得全部环节数据以及其下的工作项 */
	DataSet<WorkItemModel> getActivitiesAndWorkItems(DaoContext dc, UUID processId, boolean showLiveItems);

	/**
	 * 取得正在运行的工作项Id的集合
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @return 返回正在运行的工作项Id的集合
	 */
	List<UUID> getRunningWorkItemIds(DaoContext dc, UUID processId);

	/**
	 * 取得当前环节下正在运行的工作项Id的集合
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param activityId
	 *            环节Id
	 * @return 返回正在运行的工作项Id的集合
	 */
	List<UUID> getRunningWorkItemIdsByActivity(DaoContext dc, UUID activityId);

	/**
	 * 取得挂起的工作项Id的集合
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @return 返回挂起的工作项Id的集合
	 */
	List<UUID> getSuspendedWorkItemIds(DaoContext dc, UUID processId);

	/**
	 * 取得所有的参与列表
	 */
	List<ParticipantModel> getParticipants(DaoContext dc, UUID workItemId);

	/**
	 * 取得工作项参与者的Id
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param processId
	 *            流程Id
	 * @param nodeCode
	 *            节点编码
	 * @return 返回工作项参与者的Id
	 */
	UUID getLatestParticipantId(DaoContext dc, UUID processId, String nodeCode);

	/** 判断用户是否参与过 */
	boolean isInParticipant(DaoContext dc, UUID workItemId, UUID userId);

	/**
	 * 判断参与列表中是否有已签收的参与者
	 */
	boolean isParticipantDrawn(DaoContext dc, UUID workItemId);

	/**
	 * 设置参与者当前
	 */
	void setParticipantCurrent(DaoContext dc, UUID workItemId, boolean isCurrent);

	/**
	 * 签收工作项
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param workItemId
	 *            工作项Id
	 * @param userId
	 *            用户Id
	 */
	void draw(DaoContext dc, UUID workItemId, UUID userId);

	/**
	 * 流程管理员签收工作项
	 * <p>
	 * 腾空工作项、注销当前参与者、取消所有在线待办
	 */
	void drawByAdministrator(DaoContext dc, UUID workItemId);

	/** 如果某环节中全部工作项都完成则返回true */
	boolean isAllFinished(DaoContext dc, UUID activityId);

	/**
	 * 取得新出现的可委托的工单
	 * 
	 * @param dc
	 *            数据访问上下文
	 * @param startTime
	 *            这个时间后产生的工作项
	 * @return 返回新出现的可委托的工单
	 */
	DataSet<ParticipantModel> getParticipantsForNewDeputableItems(DaoContext dc, Date startTime);

	/**
	 * 刷新工作项已委托的事件
	 * 
	 * @param dc
	 *            数据访问上下文
	 */
	void setDeputed(DaoContext dc, Date startTime);
}
