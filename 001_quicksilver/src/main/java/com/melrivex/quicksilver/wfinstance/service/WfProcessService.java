package com.melrivex.quicksilver.wfinstance.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流程实例Service接口
 */
public interface WfProcessService extends EntityService<WfProcessModel> {
	/**
	 * 创建流程实例
	 * @param sc ServiceContext对象
	 * @param workflowId 流程id
	 * @return 流程实例id
	 */
	UUID create(ServiceContext sc, UUID workflowId);

	/**
	 * 创建流程实例
	 * @param sc ServiceContext对象
	 * @param workflowId 流程id
	 * @param entityId 业务对象id
	 * @return 流程实例id
	 */
	UUID create(ServiceContext sc, UUID workflowId, UUID entityId);
	
	/**
	 * 创建流程实例，并同步开始流程
	 * @param sc ServiceContext对象
	 * @param workflowId 流程id
	 * @param entityId 业务对象id
	 * @return 流程实例id
	 */
	UUID createAndStart(ServiceContext sc, UUID workflowId, UUID entityId);

	/**
	 * 创建流程实例，并同步开始流程
	 * @param sc ServiceContext对象
	 * @param code 流程编码
	 * @param entityId 业务对象id
	 * @return 流程实例id
	 */
	UUID createAndStart(ServiceContext sc, String code, UUID entityId);
	
	/**
	 * 同步开始流程实例
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 */
	void start(ServiceContext sc, UUID processId);

	/**
	 * 同步暂停流程实例
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 */
	void suspend(ServiceContext sc, UUID processId);

	/**
	 * 同步恢复流程实例
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 */
	void resume(ServiceContext sc, UUID processId);

	/**
	 * 同步终止流程实例
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 */
	void terminate(ServiceContext sc, UUID processId);

	/**
	 * 同步终止流程实例
	 * @param sc ServiceContext对象
	 * @param unitId 实体单元id
	 * @param entityId 实体id
	 */
	void terminate(ServiceContext sc, UUID unitId, UUID entityId);

	/**
	 * 同步结束流程实例
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 */
	void finish(ServiceContext sc, UUID processId);
	
	/**
	 * 获得相关数据映射
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 * @return 相关数据映射
	 */
	Map<String, Object> getRelevantDataMap(ServiceContext sc, UUID processId);

	/**
	 * 获得相关数据
	 * @param sc ServiceContext对象
	 * @param processId 流程实例ID
	 * @param key 相关数据Key
	 * @return 相关数据值
	 */
	Object getRelevantData(ServiceContext sc, UUID processId, String key);
	
	/**
	 * 设置相关数据
	 * @param sc ServiceContext对象
	 * @param processId 流程实例ID
	 * @param map 相关数据映射
	 */
	void setRelevantData(ServiceContext sc, UUID processId, JSONObject map);
	
	/**
	 * 设置相关数据
	 * @param sc ServiceContext对象
	 * @param processId 流程实例ID
	 * @param key Key
	 * @param value Value
	 */
	void setRelevantData(ServiceContext sc, UUID processId, String key, Object value);
	
	/**
	 * 获得流程实例流程图Json
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 * @return 流程图Json
	 */
	JSONObject getChartJson(ServiceContext sc, UUID processId);

	/**
	 * 获得流程实例历史列表Json
	 * @param sc ServiceContext对象
	 * @param processId 流程实例id
	 * @param showLiveItems 是否显示未结束的活动
	 * @return 历史列表Json
	 */
	JSONObject getHistoryListJson(ServiceContext sc, UUID processId, boolean showLiveItems);
	
	/**
	 * 获得流程实例历史列表数据Json
	 * @param sc ServiceContext对象
	 * @param processId 流程实例ID
	 * @param showLiveItems 是否显示未结束的活动
	 * @return 历史列表数据Json
	 */
	JSONArray getHistoryListDataJson(ServiceContext sc, UUID processId, boolean showLiveItems);

	/**
	 * 获取实体流程实例列表Json
	 * @param sc ServiceContext对象
	 * @param entityUnitId 实体单元id
	 * @param entityId 实体id
	 * @return 实体流程实例列表
	 */
	JSONArray getEntityProcessListJson(ServiceContext sc, UUID entityUnitId, UUID entityId);

}
