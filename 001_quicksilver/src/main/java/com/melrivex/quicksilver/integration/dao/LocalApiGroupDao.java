/*
 * Entity data access for local API groups, adding a lookup by code that returns null when nothing
 * matches.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;

public interface LocalApiGroupDao extends EntityDao<LocalApiGroupModel> {

    LocalApiGroupModel optItem(DaoContext dc, String code);
}
