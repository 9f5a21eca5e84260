package com.melrivex.quicksilver.base.dao;

import com.melrivex.quicksilver.base.model.BusinessEntityModel;

/**
 * 业务实体基础数据访问对象接口
 * @param <T> 对应的业务实体基础模型类型
 */
public interface BusinessEntityDao<T extends BusinessEntityModel> extends EntityDao<T> {
}
