/*
 * Declares nothing beyond BaseDao; a type for third-party certification data access.
 */
package com.melrivex.quicksilver.user.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

public interface ThirdPartyCertificationDao
        extends BaseDao {
}
