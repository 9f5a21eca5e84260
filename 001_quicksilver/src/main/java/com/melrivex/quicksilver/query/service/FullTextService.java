/*
 * Declares full-text index upkeep for a unit's entities, together with the matching search filter.
 * Indexes can be built for a whole unit, for one entity, or for rows picked by a where string.
 * They can be deleted for a unit or one entity, and a keyword can be turned into a ParamSql where
 * clause.
 */
package com.melrivex.quicksilver.query.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

/**
 * 全文检索业务接口
 *
 */
public interface FullTextService extends BaseService {

    void buildEntityIndex(ServiceContext sc, UUID unitId);

    void buildEntityIndex(ServiceContext sc, UUID unitId, UUID entityId);

    /**
     * where is a raw SQL fragment string, not a ParamSql.
     */
    void buildEntityIndex(ServiceContext sc, UUID unitId, String where);

    void deleteEntityIndex(ServiceContext sc, UUID unitId);

    void deleteEntityIndex(ServiceContext sc, UUID unitId, UUID entityId);

    ParamSql getSqlWhere(ServiceContext sc, UUID unitId, String keyword);

}
