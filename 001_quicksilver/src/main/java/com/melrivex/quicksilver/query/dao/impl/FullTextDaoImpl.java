/*
 * Adds no members of its own; all its behaviour comes from BaseDaoImpl.
 */
package com.melrivex.quicksilver.query.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.query.dao.FullTextDao;

public class FullTextDaoImpl extends BaseDaoImpl implements FullTextDao {

}
