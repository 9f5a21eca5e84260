package com.melrivex.quicksilver.log.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.log.model.BusinessLogModel;

/**
 * Business Log DAO
 */
public interface BusinessLogDao extends EntityDao<BusinessLogModel> {
}
