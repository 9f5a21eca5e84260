/*
 * Entity data access for local APIs, adding two lookups by path.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

public interface LocalApiDao extends EntityDao<LocalApiModel> {

    /**
     * Returns the local API with this path, or null when none matches.
     */
    LocalApiModel optItem(DaoContext dc, String path);

    /**
     * Same lookup as optItem, but it fails instead of returning null.
     */
    LocalApiModel getItem(DaoContext dc, String path);
}
