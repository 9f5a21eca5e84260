package com.melrivex.quicksilver.wfinstance.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作项服务接口
 */
public interface WorkItemService extends EntityService<WorkItemModel> {
	
	/**
	 * 同步创建活动相关待办工作项
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 */
	void create(ServiceContext sc, UUID activityId);
	
	/**
	 * 同步领取待办工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 */
	void draw(ServiceContext sc, UUID workItemId);

	/**
	 * 同步完成待办工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 * @param result 处理结果
	 * @param comment 处理意见
	 */
	void finish(ServiceContext sc, UUID workItemId, String result, String comment);

	/**
	 * 同步暂停待办工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 */
	void suspend(ServiceContext sc, UUID workItemId);

	/**
	 * 同步恢复待办工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 */
	void resume(ServiceContext sc, UUID workItemId);

	/**
	 * 同步终止待办工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 */
	void terminate(ServiceContext sc, UUID workItemId);
	
	/**
	 * 同步转交工作项
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 * @param userId 目标用户id
	 * @param comment 意见
	 */
	void transfer(ServiceContext sc, UUID workItemId, UUID userId, String comment);
	
	/**
	 * 同步分发工作项，有服务端克隆命令使用
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项id
	 * @param userIds 目标用户id数组
	 * @param comment 意见
	 */
	void clone(ServiceContext sc, UUID workItemId, UUID[] userIds, String comment);
	
	/**
	 * 获得首页待办列表Json
	 * @param sc ServiceContext对象
	 * @param items 工作项列表
	 * @return 待办列表Json
	 */
	JSONArray getHomepageTodoListDataJson(ServiceContext sc, DataSet<WorkItemModel> items);
	
	/**
	 * 获得工作项工具栏Json
	 * @param sc ServiceContext对象
	 * @param status 工作项状态
	 * @param nodeId 节点id
	 * @return 工具栏Json
	 */
	JSONArray getToolBarJson(ServiceContext sc, String status, UUID nodeId);
	
	/**
	 * 获得工作项手机按钮Json
	 * @param sc ServiceContext对象
	 * @param status 工作项状态
	 * @param nodeId 节点id
	 * @return 手机按钮Json
	 */
	JSONArray getMobileButtonsJson(ServiceContext sc, String status, UUID nodeId);
	
	/**
	 * 获得工作项处理信息Json
	 * @param sc ServiceContext对象
	 * @param workItemId 工作项ID
	 * @param handleOnly 是否仅供办理，如true，则已结束或中断的工作项抛出异常
	 * @return 处理信息Json
	 */
	JSONObject getHandleInformation(ServiceContext sc, UUID workItemId, boolean handleOnly);
	
	/**
	 * 获得当前用户承办的工作项列表
	 * @param sc ServiceContext对象
	 * @return 当前用户承办的工作项列表
	 */
	DataSet<WorkItemModel> getHomepageTodoItems(ServiceContext sc);
	
	
	
	/**
	 * 处理待委托事件单
	 * @param sc ServiceContext对象
	 */
	void processDeputableItems(ServiceContext sc);

}
