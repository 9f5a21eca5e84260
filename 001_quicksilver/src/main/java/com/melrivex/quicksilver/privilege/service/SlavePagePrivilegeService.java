package com.melrivex.quicksilver.privilege.service;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.model.SlavePagePrivilegeModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 明细页权限服务
 */
public interface SlavePagePrivilegeService
	extends EntityService<SlavePagePrivilegeModel>
{

	/**
	 * 根据设置信息生成明细页权限配置
	 *
	 * @param sc 服务上下文
	 */
	void initialize(ServiceContext sc);

	/**
	 * 获取主实体所对应明细实体的配置信息
	 *
	 * @param sc 服务上下文
	 * @param masterUnitId 主实体单元ID
	 * @return 配置信息Json对象
	 */
	JSONObject getJsonForMaster(ServiceContext sc, UUID masterUnitId);

	/**
	 * 保存主实体上明细页权限设置
	 *
	 * @param sc 服务上下文
	 * @param masterUnitId 主实体单元标识
	 * @param configs 明细页权限设置列表
	 */
	void saveConfigs(ServiceContext sc, UUID masterUnitId, SlavePagePrivilegeModel[] configs);

	/**
	 * 刷新明细页临时的权限
	 *
	 * @param sc 服务上下文
	 * @param relationId 主从关系ID
	 * @param masterEntityId 主实体ID
	 */
	void refreshTempPrivilege(ServiceContext sc, UUID relationId,
		UUID masterEntityId);

	/**
	 * 添加明细页临时的权限
	 *
	 * @param sc 服务上下文
	 * @param unitId 明细实体单元ID
	 * @param entityId 明细实体ID
	 * @param oldEntity 原明细实体信息
	 * @param newEntity 现明细实体信息
	 */
	void addTempPrivilege(ServiceContext sc, UUID unitId,
		UUID entityId, EntityModel oldEntity,
		EntityModel newEntity);
}
