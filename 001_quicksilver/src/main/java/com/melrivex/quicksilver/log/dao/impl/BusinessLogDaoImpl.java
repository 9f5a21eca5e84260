/*
 * Ties the generic entity DAO to business log records by passing the business log unit ID and
 * model class to the base constructor, and adds no queries of its own.
 */
package com.melrivex.quicksilver.log.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.log.dao.BusinessLogDao;
import com.melrivex.quicksilver.log.model.BusinessLogModel;

/**
 * Business Log DAO Implementation
 */
public class BusinessLogDaoImpl extends EntityDaoImpl<BusinessLogModel> implements BusinessLogDao {

    public BusinessLogDaoImpl() {
        super(BusinessLogHome.UNIT_ID, BusinessLogModel.class);
    }

}
