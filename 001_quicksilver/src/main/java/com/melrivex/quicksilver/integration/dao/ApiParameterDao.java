/*
 * Entity data access for ApiParameterModel rows with only the inherited operations.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;

public interface ApiParameterDao extends EntityDao<ApiParameterModel> {
}
