/*
 * Data access for relations between units and for the links that a relation records between pairs
 * of entities. Relations are found by unit pair, by owning unit, or by a unit's field name. Links
 * are read, tested, added and removed by relation id and entity ids.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.RelationModel;

import java.util.List;
import java.util.UUID;

public interface RelationDao extends EntityDao<RelationModel> {

    /**
     * Takes both unit ids of the pair; getItemsByUnitId takes one unit id and returns a DataSet.
     */
    RelationModel getItemByUnitId(DaoContext dc,
                                  UUID unitId,
                                  UUID relatedUnitId);

    DataSet<RelationModel> getItemsByUnitId(DaoContext dc,
                                            UUID unitId);

    DataSet<RelationModel> getItemsForSqlExport(DaoContext dc,
                                                UUID unitId);

    boolean exists(DaoContext dc,
                   UUID id,
                   RelationModel relation);

    RelationModel getFieldRelation(DaoContext dc,
                                   UUID unitId,
                                   String fieldName);

    boolean hasFieldRelation(DaoContext dc, UUID unitId, String fieldName);

    /**
     * Resolves the opposite relation of a unit's field relation by the field name.
     */
    UUID getOppositeFieldRelationId(DaoContext dc,
                                    UUID unitId,
                                    String fieldName);

    /**
     * Returns a list of entity ids for one entity under one relation.
     */
    List<UUID> getEntityIds(DaoContext dc,
                            UUID relationId,
                            UUID entityId);

    boolean existRelation(DaoContext dc,
                          UUID relationId,
                          UUID entityId1);

    /**
     * Links an entity pair under a relation; the four-argument unsetRelation takes the same three
     * ids.
     */
    void setRelation(DaoContext dc,
                     UUID relationId,
                     UUID entityId1,
                     UUID entityId2);

    void unsetRelation(DaoContext dc,
                       UUID relationId,
                       UUID entityId1,
                       UUID entityId2);

    /**
     * This overload has no entityId2 and takes only the relation id and the first entity id.
     */
    void unsetRelation(DaoContext dc,
                       UUID relationId,
                       UUID entityId1);

    RelationModel getItemForJson(DaoContext dc,
                                 UUID relationId);
}
