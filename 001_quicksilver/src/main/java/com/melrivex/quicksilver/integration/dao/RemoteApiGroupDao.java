/*
 * Entity data access for remote API groups, adding a lookup by code that returns null on no match.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;

public interface RemoteApiGroupDao extends EntityDao<RemoteApiGroupModel> {
    RemoteApiGroupModel optItem(DaoContext dc, String code);
}
