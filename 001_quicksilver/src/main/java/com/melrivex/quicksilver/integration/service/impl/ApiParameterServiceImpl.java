/*
 * Binds the generic entity service to ApiParameterModel records under the ApiParameterHome unit
 * id, adding no behaviour beyond what EntityServiceImpl supplies.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.integration.ApiParameterHome;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;
import com.melrivex.quicksilver.integration.service.ApiParameterService;

public class ApiParameterServiceImpl extends EntityServiceImpl<ApiParameterModel> implements ApiParameterService {

    public ApiParameterServiceImpl() {
        super(ApiParameterHome.UNIT_ID, ApiParameterModel.class);
    }

}
