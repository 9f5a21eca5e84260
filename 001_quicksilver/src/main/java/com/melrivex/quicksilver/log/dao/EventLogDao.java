package com.melrivex.quicksilver.log.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.log.model.EventLogModel;

/**
 * Event Log DAO
 */
public interface EventLogDao extends EntityDao<EventLogModel> {
}
