/*
 * Monitor data access with only the behaviour inherited from the base DAO.
 */
package com.melrivex.quicksilver.monitor.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.monitor.dao.MonitorDao;

public class MonitorDaoImpl extends BaseDaoImpl implements MonitorDao {

}
