package com.melrivex.quicksilver.log.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.model.BusinessLogModel;

import java.util.UUID;

/*
 * 业务日志：每进行一次新建、修改、删除操作，均记录业务日志。
 * 参见BusinessLog的定义。
 */
public interface BusinessLogService extends EntityService<BusinessLogModel> {
	/*
	 * 记录日志。
	 * sc, 数据库和用户。
	 * operation, 操作类型。
	 * unitId, 业务单元的标识。
	 * entityId, 对象的标识。
	 */
	void log(ServiceContext sc, String operation, UUID unitId, UUID entityId);

	/*
	 * 记录日志。
	 * sc, 数据库和用户。
	 * operation, 操作类型。
	 * unitId, 业务单元的标识。
	 * entityId, 对象的标识。
	 * description, 操作结果描述。
	 */
	void log(ServiceContext sc, String operation, UUID unitId, UUID entityId, String description);

	/*
	 * 记录关联对象的日志。例如，在角色管理界面为角色添加用户。
	 * sc, 数据库和用户。
	 * relationId, 业务关系的标识。
	 * isAdd, 是否为“添加”的动作。
	 * entityId, 主体对象的标识。
	 * slaveEntityId, 关联的从体对象的标识。
	 */
	void logRelation(ServiceContext sc, UUID relationId, boolean isAdd, UUID entityId, UUID slaveEntityId);

	/*
	 * 对于修改而言，在修改之前调用。
	 * return key of log
	 */
	UUID prepareLogUpdate(ServiceContext sc, UUID unitId, UUID entityId);

	/*
	 * 对于修改而言，在修改保存后调用。
	 * key, prepareLogUpdate返回的标识。
	 */
	void logUpdate(ServiceContext sc, UUID key);

	/*
	 * 同上，operation为记录的操作类型。
	 */
	void logUpdate(ServiceContext sc, UUID key, String operation);
}
