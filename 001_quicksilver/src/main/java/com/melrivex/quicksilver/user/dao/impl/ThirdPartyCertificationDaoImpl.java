/*
 * Adds no members; all behaviour of this third-party certification DAO comes from BaseDaoImpl.
 */
package com.melrivex.quicksilver.user.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.user.dao.ThirdPartyCertificationDao;

public class ThirdPartyCertificationDaoImpl
        extends BaseDaoImpl
        implements ThirdPartyCertificationDao {
}
