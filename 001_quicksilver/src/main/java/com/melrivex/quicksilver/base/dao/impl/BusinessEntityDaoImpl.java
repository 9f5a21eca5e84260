/*
 * Business-entity DAO with no behavior of its own; all data access comes from EntityDaoImpl, typed
 * to a BusinessEntityModel subtype.
 */
package com.melrivex.quicksilver.base.dao.impl;

import com.melrivex.quicksilver.base.dao.BusinessEntityDao;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;

import java.util.UUID;

/**
 * 业务实体基础数据访问对象实现类
 * @param <T> 对应的业务实体基础模型类型
 */
public class BusinessEntityDaoImpl<T extends BusinessEntityModel> extends EntityDaoImpl<T>
        implements BusinessEntityDao<T> {
    /**
     * Passes the unit ID and model class straight to the EntityDaoImpl constructor.
     */
    public BusinessEntityDaoImpl(UUID unitId, Class<T> modelClass) {
        super(unitId, modelClass);
    }
}
