package com.melrivex.quicksilver.query.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

/**
 * Declares no members; every operation comes from BaseDao.
 */
public interface FullTextDao extends BaseDao {

}
