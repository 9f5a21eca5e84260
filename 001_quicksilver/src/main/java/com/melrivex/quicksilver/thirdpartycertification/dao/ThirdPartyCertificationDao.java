/*
 * Declares the data-access contract for third-party certification, adding nothing to BaseDao.
 */
package com.melrivex.quicksilver.thirdpartycertification.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

public interface ThirdPartyCertificationDao extends BaseDao {

}
