package com.melrivex.quicksilver.base.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

/**
 * 基本的实体服务。提供基本的增删改查功能和方法。
 *
 * @param <T> 实体类型
 */
public interface EntityService<T extends EntityModel> extends BaseService {

    /**
     * 获取此服务中处理的实体所属的单元
     *
     * @return 单元ID
     */
    UUID getUnitId();

    /**
     * 获取此服务中处理的业务领域实体的Model类
     *
     * @return 实体Model类
     */
    Class<T> getModelClass();

    /**
     * 获取指定业务领域实体的名称
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @return 实体名称
     */
    String getName(ServiceContext sc, UUID entityId);

    /**
     * 获取指定ID的业务领域实体Model
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @return 业务领域实体Model
     */
    T getItem(ServiceContext sc, UUID entityId);

    /**
     * 获取指定ID的业务领域实体Model
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @param fields 指定的属性集合
     * @return 业务领域实体Model
     */
    T getItem(ServiceContext sc, UUID entityId, String[] fields);

    /**
     * 获取默认的实体对象，用于新建页初始化。
     *
     * @param sc 服务上下文
     * @return 实体的默认对象
     */
    T getDefaultItem(ServiceContext sc);

    /**
     * 获取默认的实体对象，用于新建页初始化。比{@link #getDefaultItem(ServiceContext)}多出了几个参数。
     *
     * @param sc 服务上下文
     * @param relationId 新实体与主实体之间的关联ID
     * @param masterEntityId 新实体所关联的主实体ID
     * @param initData 新实体的初始数据
     * @return 实体的默认对象
     */
    T getDefaultItem(ServiceContext sc, UUID relationId, UUID masterEntityId, T initData);

    /**
     * 获取业务领域实体Model的列表。
     *
     * @param sc 服务上下文
     * @param fields 指定要获取的属性集合
     * @param where WHERE查询条件
     * @param orders ORDER BY排序
     * @param params 查询变量列表
     * @return 业务领域实体Model列表
     */
    DataSet<T> getItems(ServiceContext sc, String[] fields, String where, String[] orders,
                        Object... params);

    /**
     * 获取指定权限类型对应的数据权限WHERE语句。
     *
     * @param sc 服务上下文
     * @param privilegeTypeId 权限类型ID
     * @return SQL
     */
    ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId);

    /**
     * 创建业务领域实体
     *
     * @param sc 服务上下文
     * @param entity 业务领域实体Model
     * @return ID 新业务领域实体的ID
     */
    UUID create(ServiceContext sc, T entity);

    /**
     * 更新指定ID的业务领域实体
     *
     * @param sc 服务上下文
     * @param entityId 指定要更新的业务领域实体的ID
     * @param entity 传入的最新业务领域实体Model
     */
    void update(ServiceContext sc, UUID entityId, T entity);

    /**
     * 删除指定的业务领域实体
     *
     * @param sc 服务上下文
     * @param entityId 指定要删除的业务领域实体的ID
     */
    void delete(ServiceContext sc, UUID entityId);

    /**
     * 对指定的业务领域实体执行确认操作。
     *
     * @param sc 服务上下文
     * @param entityEventCode 实体事件代码
     * @param entityId 指定的实体ID
     * @param entity 传入的最新业务领域实体Model
     * @param saveForm 是否保存传入的实体
     */
    void confirm(ServiceContext sc, String entityEventCode, UUID entityId, T entity, boolean saveForm);

    /**
     * 保存当前实体的排序信息
     *
     * @param sc 服务上下文
     * @param entityIds 实体ID，每个ID对应{@code indices}相同下标列表项
     * @param indices 新的排序号
     * @param levels 与每个实体ID相对应的层级信息
     * @param serials 与每个实体ID相对应的树形排序编码
     */
    void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials);

    /**
     * 创建两个业务领域实体的关联。
     *
     * @param sc 服务上下文
     * @param relationId 关联ID
     * @param entityId1 实体ID
     * @param entityId2 关联的另一个实体ID
     */
    void setRelation(ServiceContext sc, UUID relationId, UUID entityId1, UUID entityId2);

    /**
     * 取消两个业务领域实体的关联。
     *
     * @param sc 服务上下文
     * @param relationId 关联ID
     * @param entityId1 实体ID
     * @param entityId2 关联的另一个实体ID
     */
    void unsetRelation(ServiceContext sc, UUID relationId, UUID entityId1, UUID entityId2);

}
