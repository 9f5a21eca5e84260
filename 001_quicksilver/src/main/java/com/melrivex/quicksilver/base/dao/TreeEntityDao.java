package com.melrivex.quicksilver.base.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.UUID;

/**
 * 树形基础数据访问对象接口
 *
 * @param <T> 对应的模型类型
 */
public interface TreeEntityDao<T extends TreeEntityModel> extends EntityDao<T> {
    /**
     * 根据树形排序编码treeSerial获取某个记录对应的模型数据对象
     *
     * @param context DAO上下文
     * @param treeSerial 树形排序编码
     * @return 对应的模型数据对象
     */
    public T getItemByTreeSerial(DaoContext context, String treeSerial);

    /**
     * 获取某个记录的所有子元素，可以通过查询结果和原始的层级关系构造一棵树形结构
     *
     * @param context     DAO上下文
     * @param parentId    父元素记录ID
     * @param level       层级深度
     * @param condition   筛选条件
     * @return 所有子元素列表
     */
    public DataSet<T> getItemsForTree(DaoContext context, UUID parentId, int level, String condition);

    /**
     * 获取某个记录的所有子元素，可以通过查询结果和原始的层级关系构造一棵树形结构
     *
     * @param context     DAO上下文
     * @param parentId    父元素记录ID
     * @param level       层级深度
     * @param condition   筛选条件
     * @return 所有子元素列表
     */
    public DataSet<T> getItemsForTree(DaoContext context, UUID parentId, int level, ParamSql condition);

    /**
     * 获取指定父元素的子元素列表，并计算各自的子元素集合是否包含满足指定条件的记录
     *
     * @param dc  DAO上下文
     * @param parentId 父元素ID
     * @param levels    层级深度
     * @param where 筛选条件
     * @param subUnitId 目标记录所属的单元ID
     * @param relationField 目标记录中关联树节点ID的字段名称
     * @param subWhere  目标记录的筛选条件
     * @return 对应的子记录列表，列表中包含一个字段fruit，0表示所有子元素集合中都不包含目标记录，1表示当前子元素集合中包含目标记录
     */
    public DataSet<?> getFruitItems(
            DaoContext dc, UUID parentId, int levels, String where, UUID subUnitId,
            String relationField, String subWhere);

    /**
     * 获取指定父元素的子元素列表，并计算各自的子元素集合是否包含满足指定条件的记录
     *
     * @param dc  DAO上下文
     * @param parentId 父元素ID
     * @param levels    层级深度
     * @param where 筛选条件
     * @param subUnitId 目标记录所属的单元ID
     * @param relationField 目标记录中关联树节点ID的字段名称
     * @param subWhere  目标记录的筛选条件
     * @return 对应的子记录列表，列表中包含一个字段fruit，0表示所有子元素集合中都不包含目标记录，1表示当前子元素集合中包含目标记录
     */
    public DataSet<?> getFruitItems(
            DaoContext dc, UUID parentId, int levels, ParamSql where, UUID subUnitId,
            String relationField, ParamSql subWhere);

    /**
     * 刷新树形排序编码TREE_SERIAL字段，但不会自动保存到数据库
     *
     * @param context DAO上下文
     */
    public void refreshTreeSerial(DaoContext context);

    /**
     * 获取所有的子元素的深度最大值
     *
     * @param dc   DAO上下文
     * @param entityId  父元素记录ID
     * @return 所有可访问的子元素的深度最大值，如果不包含子元素，则为0
     */
    public int getMaxDescendantLevel(DaoContext dc, UUID entityId);
}
