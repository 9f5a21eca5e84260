/*
 * Manages toolbar sub-items on top of the generic entity service. Create, update, delete and index
 * save each run the base work and then clear the qs_toolitem cache. Validation adds a check that
 * rejects a code already used under the same tool item.
 */
package com.melrivex.quicksilver.page.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.page.service.ToolSubItemService;

import java.util.UUID;

/**
 * 工具栏子项目服务
 */
public class ToolSubItemServiceImpl extends EntityServiceImpl<ToolSubItemModel> implements ToolSubItemService {
    public ToolSubItemServiceImpl() {
        super(ToolSubItemHome.UNIT_ID, ToolSubItemModel.class);
    }

    @Override
    protected UUID doCreate(ServiceContext sc, ToolSubItemModel entity) {
        UUID id = super.doCreate(sc, entity);
        CacheHome.getCache("qs_toolitem").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, ToolSubItemModel entity) {
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_toolitem").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_toolitem").clear();
    }

    /**
     * Index saves also pass through here, so reordering clears qs_toolitem just as the other
     * writes do.
     */
    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        super.saveIndex(sc, entityIds, indices, levels, serials);
        CacheHome.getCache("qs_toolitem").clear();
    }

    @Override
    protected void validate(ServiceContext sc, UUID entityId, ToolSubItemModel entity) {
        // Base validation runs first. The duplicate check then sends the DAO the tool item id, the
        // entity's own id and the code. The id comes from the entity, not from the entityId
        // parameter.
        super.validate(sc, entityId, entity);
        DaoContext dc = sc.getDaoContext();
        UUID subItemId = entity.getId();
        String code = entity.getCode();
        if (ToolSubItemHome.getDao().isDuplicated(dc, entity.getToolItemId(), subItemId, code)) {
            // The duplicated code is the message argument.
            throw new BusinessException("Qs.ToolItem.SubItemDuplicated", new Object[]{code});
        }
    }
}
