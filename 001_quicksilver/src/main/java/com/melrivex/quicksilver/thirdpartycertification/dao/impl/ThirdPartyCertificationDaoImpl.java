/*
 * Implements the third-party certification DAO by inheriting all of its behaviour from
 * BaseDaoImpl, with no members of its own.
 */
package com.melrivex.quicksilver.thirdpartycertification.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.thirdpartycertification.dao.ThirdPartyCertificationDao;

public class ThirdPartyCertificationDaoImpl extends BaseDaoImpl implements ThirdPartyCertificationDao {

}
