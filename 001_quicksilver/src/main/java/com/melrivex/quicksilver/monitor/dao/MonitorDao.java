/*
 * Contract for monitor data access; it only inherits the base DAO methods.
 */
package com.melrivex.quicksilver.monitor.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

public interface MonitorDao extends BaseDao {

}
