package com.melrivex.quicksilver.base.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.List;
import java.util.UUID;

/**
 * 基础数据访问对象接口
 *
 * @param <T> 对应的模型类型
 */
public interface EntityDao<T extends EntityModel> extends BaseDao {
    /**
     * 获取相应的单位ID
     *
     * @return 相应的单位ID
     */
    public UUID getUnitId();

    /**
     * 获取对应的模型类
     *
     * @return 对应的模型类
     */
    public Class<T> getModelClass();

    /**
     * 判断对应的记录是否存在
     *
     * @param context DAO上下文
     * @param id      待判断的记录ID
     * @return true-记录存在，false-记录不存在
     */
    public boolean exists(DaoContext context, UUID id);

    /**
     * 根据ID获取某个记录对应的模型数据对象
     *
     * @param context DAO上下文
     * @param id      待获取记录的ID
     * @return 对应的模型数据对象
     */
    public T getItem(DaoContext context, UUID id);

    /**
     * 根据ID获取某个记录对应的模型数据对象
     *
     * @param context       DAO上下文
     * @param id            待获取记录的ID
     * @param fields        待获取的字段，字段名可以是下划线命名法，也可以是骆驼命名法
     * @return 对应的模型数据对象
     */
    public T getItem(DaoContext context, UUID id, String[] fields);

    /**
     * 获取满足指定条件的第一条记录
     *
     * @param context       DAO上下文
     * @param fields        待获取的字段，字段名可以是下划线命名法，也可以是骆驼命名法
     * @param condition     获取的条件式，条件式中可以携带参数，类似于：ID=? AND NAME LIKE ?
     * @param params        条件式中的参数列表
     * @return 对应的模型数据对象
     */
    public T getItem(DaoContext context, String[] fields, String condition, Object... params);

    /**
     * 根据ID获取某个记录对应的模型数据对象
     * 如果指定的记录不存在，返回null，而不是抛出异常
     *
     * @param context DAO上下文
     * @param id      待获取记录的ID
     * @return 对应的模型数据对象
     */
    public T optItem(DaoContext context, UUID id);

    /**
     * 根据ID获取某个记录对应的模型数据对象
     * 如果指定的记录不存在，返回null，而不是抛出异常
     *
     * @param context DAO上下文
     * @param id      待获取记录的ID
     * @param fields  待获取的字段，字段名可以是下划线命名法，也可以是骆驼命名法
     * @return 对应的模型数据对象
     */
    public T optItem(DaoContext context, UUID id, String[] fields);

    /**
     * 获取满足指定条件的第一条记录
     * 如果指定条件的记录不存在，返回null，而不是抛出异常
     *
     * @param context       DAO上下文
     * @param fields        待获取的字段，字段名可以是下划线命名法，也可以是骆驼命名法
     * @param condition     获取的条件式，条件式中可以携带参数，类似于：ID=? AND NAME LIKE ?
     * @param params        条件式中的参数列表
     * @return 对应的模型数据对象
     */
    public T optItem(DaoContext context, String[] fields, String condition, Object... params);

    /**
     * 根据指定ID列表获取对应的数据对象列表
     *
     * @param context DAO上下文
     * @param ids     记录id列表
     * @return 对应的数据对象列表
     */
    public List<T> getItems(DaoContext context, UUID[] ids);

    /**
     * 根据指定ID列表获取对应的数据对象列表
     * 如果存在无效ID，它将被从结果列表中排除，不会导致整个查询失败
     *
     * @param context DAO上下文
     * @param ids     记录id列表
     * @return 对应的数据对象列表
     */
    public List<T> optItems(DaoContext context, UUID[] ids);

    /**
     * 获取满足指定条件的记录列表
     *
     * @param context       DAO上下文
     * @param fields        待获取的字段，字段名可以是下划线命名法，也可以是驼峰命名法
     * @param condition     获取的条件式，条件式中可以携带参数，类似于：ID=? AND NAME LIKE ?
     * @param orderBy       排序字符串，多个字段之间采用英文半角逗号分隔，类似于：NAME DESC, SALARY
     * @param params        条件式中的参数列表
     * @return 对应的数据集合
     */
    public DataSet<T> getItems(DaoContext context, String[] fields, String condition, String[] orderBy,
                               Object... params);

    /**
     * 获取指定ID的记录对应的显示用名称，即：该模型的name字段的取值
     *
     * @param context DAO上下文
     * @param id      记录ID
     * @return 对应的显示用名称
     */
    public String getName(DaoContext context, UUID id);

    /**
     * 获取指定ID的记录对应的显示用名称，即：该模型的name字段的取值
     * 如果对应的记录不存在，返回null，而不是抛出异常；如果对应的模型没有name字段，将返回空字符串
     *
     * @param context DAO上下文
     * @param id      记录ID
     * @return 对应的显示用名称
     */
    public String optName(DaoContext context, UUID id);

    /**
     * 插入指定模型数据对象
     *
     * @param context DAO上下文
     * @param item    模型数据对象
     * @return 记录ID
     */
    public UUID insert(DaoContext context, T item);

    /**
     * 更新指定模型数据对象
     *
     * @param context DAO上下文
     * @param id      记录ID
     * @param item    对应模型数据对象
     */
    public void update(DaoContext context, UUID id, T item);

    /**
     * 删除指定记录
     *
     * @param context DAO上下文
     * @param id      记录ID
     */
    public void delete(DaoContext context, UUID id);

    /**
     * 删除指定记录
     *
     * @param context   DAO上下文
     * @param condition 删除的条件式
     * @param params    条件式中的参数列表
     */
    public void delete(DaoContext context, String condition, Object... params);

    /**
     * 将指定的记录的指定的顺序号INDEX字段数据保存到数据库中
     *
     * @param context DAO上下文
     * @param ids     记录ID列表
     * @param indexes INDEX字段数据列表
     */
    public void saveIndex(DaoContext context, UUID[] ids, int[] indexes);

    /**
     * 获取指定的记录的指定的模型属性的取值
     *
     * @param context       DAO上下文
     * @param id            记录ID
     * @param propertyName  模型属性名
     * @return 指定的模型属性的取值
     */
    public Object getFieldValue(DaoContext context, UUID id, String propertyName);

    /**
     * 获取指定的记录的指定的模型属性的取值
     * 如果指定的记录不存在，或者模型属性不存在，返回null，而不是抛出异常
     *
     * @param context       DAO上下文
     * @param id            记录ID
     * @param propertyName  该模型的某个属性的名称
     * @return 指定的模型属性的取值
     */
    public Object optFieldValue(DaoContext context, UUID id, String propertyName);

    /**
     * 修改指定的记录的指定的模型属性的取值
     *
     * @param context      DAO上下文
     * @param id           记录ID
     * @param propertyName 该模型的某个属性的名称，必须是一个存在的字段，并且不是主键
     * @param value        新的模型属性的取值
     */
    public void setFieldValue(DaoContext context, UUID id, String propertyName, Object value);
}
