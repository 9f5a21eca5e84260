package com.melrivex.quicksilver.wfinstance.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 活动实例服务接口
 */
public interface WfActivityService extends EntityService<WfActivityModel> {
	/**
	 * 同步创建开始活动
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 * @return 开始环节实例id
	 */
	UUID createAndFinishStartActivity(ServiceContext sc, UUID processId);
	
	/**
	 * 同步结束活动，并根据流转方向自动创建下一个活动
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 */
	void finish(ServiceContext sc, UUID activityId);
	
	/**
	 * 同步暂停活动
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 */
	void suspend(ServiceContext sc, UUID activityId);

	/**
	 * 同步恢复活动
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 */
	void resume(ServiceContext sc, UUID activityId);

	/**
	 * 同步终止活动
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 */
	void terminate(ServiceContext sc, UUID activityId);

	/**
	 * 处理即时活动超时
	 * @param sc ServiceContext对象
	 * @param activityId 活动实例id
	 * @return 是否已处理超时
	 */
	boolean setInstantActivityTimeout(ServiceContext sc, UUID activityId);
	
	/**
	 * 处理自动完成事件单
	 * @param sc ServiceContext对象
	 */
	void processAutoCompleteItems(ServiceContext sc);
	
	/**
	 * 获得即时活动Json对象
	 * @param sc ServiceContext对象
	 * @param activity 活动实例
	 * @return Json对象
	 */
	JSONObject getInstantActivityJson(ServiceContext sc, WfActivityModel activity);
}
