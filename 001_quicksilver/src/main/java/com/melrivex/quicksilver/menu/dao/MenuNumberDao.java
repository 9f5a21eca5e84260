/*
 * Declares data access for MenuNumberModel entities on top of the generic entity DAO: valid items
 * per unit, a string-to-UUID map, collection runs driven by a PlaceHolderContext, and reads of
 * collected results, optionally for one user.
 */
package com.melrivex.quicksilver.menu.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.model.MenuNumberCollectionModel;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface MenuNumberDao extends EntityDao<MenuNumberModel> {
    List<MenuNumberModel> getValidItems(DaoContext dc, UUID unitId);

    Map<String, UUID> getSqlIdMap(DaoContext dc);

    void collect(DaoContext dc, PlaceHolderContext phc);

    List<MenuNumberCollectionModel> collect(DaoContext dc, UUID[] unitIds, UUID userId, PlaceHolderContext phc);

    List<MenuNumberCollectionModel> getCollectionData(DaoContext dc);

    List<MenuNumberCollectionModel> getCollectionData(DaoContext dc, UUID userId);
}
