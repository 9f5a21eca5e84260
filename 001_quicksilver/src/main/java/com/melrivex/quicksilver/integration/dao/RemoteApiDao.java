/*
 * Entity data access for remote APIs, adding two lookups by code.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;

public interface RemoteApiDao extends EntityDao<RemoteApiModel> {

    /**
     * Returns the remote API with this code, or null.
     */
    RemoteApiModel optItem(DaoContext dc, String code);

    /**
     * Same lookup as optItem, but it throws when no row matches.
     */
    RemoteApiModel getItem(DaoContext dc, String code);

}
