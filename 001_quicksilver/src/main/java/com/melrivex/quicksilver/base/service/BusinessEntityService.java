package com.melrivex.quicksilver.base.service;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

/**
 * 业务领域实体服务，除了基本的{@link EntityService}外，还提供实体分配、执行、完成、废弃、修订、
 * 提交流程等方法。
 *
 */
public interface BusinessEntityService<T extends EntityModel> extends EntityService<T> {

    /**
     * 业务实体状态转换为<b>已分配</b>
     *
     * @param sc 服务上下文
     * @param entityId 指定的业务实体ID
     * @param entity 传入的最新业务实体
     */
    void assign(ServiceContext sc, UUID entityId, T entity);

    /**
     * 业务实体状态转换为<b>执行中</b>
     *
     * @param sc 服务上下文
     * @param entityId 指定的业务实体ID
     * @param entity 传入的最新业务实体
     */
    void execute(ServiceContext sc, UUID entityId, T entity);

    /**
     * 提交一个新的流程来审批本业务实体。
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @param entity 传入的最新业务实体
     * @param workflowCode 指定的流程代码。传空表示使用默认的审批流程。
     * @return 新创建的流程实例的ID
     */
    UUID submit(ServiceContext sc, UUID entityId, T entity, String workflowCode);

    /**
     * 业务实体状态转换为<b>已完成</b>
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @param entity 传入的最新业务实体
     */
    void finish(ServiceContext sc, UUID entityId, T entity);

    /**
     * 业务实体状态转换为<b>已废弃</b>
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     * @param entity 传入的最新业务实体
     */
    void discard(ServiceContext sc, UUID entityId, T entity);

    /**
     * 业务实体状态转换为<b>新建</b>
     *
     * @param sc 服务上下文
     * @param entityId 实体ID
     */
    void revise(ServiceContext sc, UUID entityId);

}
