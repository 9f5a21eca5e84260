/*
 * Service for view item fields that adds one step to the inherited create, update and delete
 * hooks: after each returns, the whole qs_viewitem cache is cleared, not just entries for the
 * changed field.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ViewItemFieldHome;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;
import com.melrivex.quicksilver.layout.service.ViewItemFieldService;

import java.util.UUID;

/**
 * 视图栏目字段的业务逻辑实现类
 */
public class ViewItemFieldServiceImpl extends EntityServiceImpl<ViewItemFieldModel> implements ViewItemFieldService {
    /**
     * 业务逻辑层
     */
    public ViewItemFieldServiceImpl() {
        super(ViewItemFieldHome.UNIT_ID, ViewItemFieldModel.class);
    }

    @Override
    protected UUID doCreate(ServiceContext sc, ViewItemFieldModel entity) {
        // The id comes from the inherited create and is returned unchanged after the cache is
        // cleared.
        UUID id = super.doCreate(sc, entity);
        CacheHome.getCache("qs_viewitem").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, ViewItemFieldModel entity) {
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_viewitem").clear();
    }
}
