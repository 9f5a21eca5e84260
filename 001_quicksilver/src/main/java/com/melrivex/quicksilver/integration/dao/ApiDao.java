/*
 * Entity data access for ApiModel rows that adds nothing to the inherited operations.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.integration.model.ApiModel;

public interface ApiDao extends EntityDao<ApiModel> {

}
