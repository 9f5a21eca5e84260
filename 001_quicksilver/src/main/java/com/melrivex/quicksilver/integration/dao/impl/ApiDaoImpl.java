/*
 * Entity data access for ApiModel rows, bound to the ApiHome unit id and model class and using
 * only the inherited operations.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.integration.ApiHome;
import com.melrivex.quicksilver.integration.dao.ApiDao;
import com.melrivex.quicksilver.integration.model.ApiModel;

public class ApiDaoImpl extends EntityDaoImpl<ApiModel> implements ApiDao {

    public ApiDaoImpl() {
        super(ApiHome.UNIT_ID, ApiModel.class);
    }
}
