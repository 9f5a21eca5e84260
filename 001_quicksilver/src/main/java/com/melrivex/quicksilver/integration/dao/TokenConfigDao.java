/*
 * Entity data access for token configurations, looked up by code.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;

public interface TokenConfigDao extends EntityDao<TokenConfigModel> {

    /**
     * Throws when no configuration has this code.
     */
    TokenConfigModel getItem(DaoContext dc, String code);

    /**
     * Returns null when no configuration has this code.
     */
    TokenConfigModel optItem(DaoContext dc, String code);
}
