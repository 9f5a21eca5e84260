/*
 * Ties the generic entity DAO to event log records through the event log unit ID and model class,
 * so all reads and writes come from the base class.
 */
package com.melrivex.quicksilver.log.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.log.EventLogHome;
import com.melrivex.quicksilver.log.dao.EventLogDao;
import com.melrivex.quicksilver.log.model.EventLogModel;

/**
 * Event log DAO Implementation
 */
public class EventLogDaoImpl extends EntityDaoImpl<EventLogModel> implements EventLogDao {

    public EventLogDaoImpl() {
        super(EventLogHome.UNIT_ID, EventLogModel.class);
    }

}
