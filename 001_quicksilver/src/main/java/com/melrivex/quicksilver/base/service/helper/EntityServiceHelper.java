/*
 * Guards against saving over changes made after an entity was opened: checkUpdateTimeMillis
 * compares the updateTimeMillis value the caller sends with the stored update-time field and
 * throws a BusinessException when the stored time is later.
 */
package com.melrivex.quicksilver.base.service.helper;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.Date;
import java.util.UUID;

/**
 * 实体服务辅助类
 *
 */
public class EntityServiceHelper {

    // 若实体在打开后已被他人更新，则抛出异常
    public static void checkUpdateTimeMillis(ServiceContext sc, UUID unitId, UUID entityId,
                                             EntityModel entity) {
        // The check is skipped when the entity is null or has no updateTimeMillis key.
        if (entity != null && entity.containsKey("updateTimeMillis")) {
            long oldMillis = entity.getLong("updateTimeMillis");
            DaoContext dc = sc.getDaoContext();
            String updateTimeField = UnitHome.getDao().getItem(dc, unitId).getUpdateTimeField();
            Date date = Registry.getEntityDao(unitId).getItem(dc, entityId).getDate(updateTimeField);
            // Example: stored 1000 ms and sent 900 ms throws; equal values, or no stored date,
            // pass.
            if (date != null && date.getTime() > oldMillis) {
                throw new BusinessException("Qs.Entity.UpdatedAfterOpen");
            }
        }
    }

}
