/*
 * Base data access for tokens, with no operations beyond those it inherits.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

public interface TokenDao extends BaseDao {
}
