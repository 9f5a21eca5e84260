/*
 * Entity data access for ApiParameterModel rows. It only binds the base entity DAO to the
 * ApiParameterHome unit id and model class, so all queries come from the parent.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.integration.ApiParameterHome;
import com.melrivex.quicksilver.integration.dao.ApiParameterDao;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;

public class ApiParameterDaoImpl extends EntityDaoImpl<ApiParameterModel> implements ApiParameterDao {

    public ApiParameterDaoImpl() {
        super(ApiParameterHome.UNIT_ID, ApiParameterModel.class);
    }
}
