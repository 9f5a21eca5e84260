package com.melrivex.quicksilver.base.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 树实体服务。
 *
 * @param <T> 实体类型
 */
public interface TreeEntityService<T extends TreeEntityModel> extends EntityService<T> {

    /**
     * 根据指定的节点ID，获取一组树节点
     *
     * @param sc 服务上下文
     * @param entityIds 指定的节点ID
     * @return 包含多个树节点的JSONArray
     */
    JSONArray getTreeJson(ServiceContext sc, UUID[] entityIds);

    /**
     * 将指定的树节点DataSet转换为树节点JSONArray
     *
     * @param sc 服务上下文
     * @param ds 指定的树节点DataSet
     * @return 树节点JSONArray
     */
    JSONArray getTreeJson(ServiceContext sc, DataSet<T> ds);

    /**
     * 将指定的树节点DataSet转换为树节点JSONArray
     *
     * @param sc 服务上下文
     * @param dataSet 指定的树节点DataSet
     * @param filler 树节点JSON填充器
     * @return 树节点JSONArray
     */
    JSONArray getTreeJson(ServiceContext sc, DataSet<T> dataSet, TreeEntityServiceImpl.TreeItemJsonFiller filler);

    /**
     * 获取树节点JSONArray。
     *
     * @param sc 服务上下文
     * @param parentId 上级节点ID
     * @param levels 最大的展开层级
     * @param where 过滤条件
     * @return 树节点JSONArray
     */
    JSONArray getTreeJson(ServiceContext sc, UUID parentId, int levels, String where);

    /**
     * 获取树节点JSONArray。比{@link #getTreeJson(ServiceContext, UUID, int, String)}多出了一个参数。
     *
     * @param sc 服务上下文
     * @param parentId 上级节点ID
     * @param max 最大的展开层级
     * @param filter 过滤条件
     * @param filler 树节点JSON填充器
     * @return 树节点JSONArray
     */
    JSONArray getTreeJson(ServiceContext sc, UUID parentId, int max, String filter,
                          TreeEntityServiceImpl.TreeItemJsonFiller filler);

    /**
     * 获取带叶子节点的树节点JSONArray。
     *
     * @param sc 服务上下文
     * @param parentId 上级节点ID
     * @param levels 最大的展开层级
     * @param where 过滤条件
     * @param fruitUnitId 叶子记录所属的单元ID
     * @param relationField 叶子记录中关联树节点ID的字段
     * @param fruitWhere 叶子记录的过滤条件
     * @param keepEmptyBranch 是否保留没有叶子的空分支
     * @return 树节点JSONArray
     */
    JSONArray getTreeJsonWithFruits(ServiceContext sc, UUID parentId, int levels, String where,
                                    UUID fruitUnitId, String relationField, String fruitWhere, boolean keepEmptyBranch);

    /**
     * 获取树节点排序用JSONArray
     *
     * @param sc 服务上下文
     * @return 用于排序的树节点JSONArray
     */
    JSONArray getSorterJson(ServiceContext sc);

}
