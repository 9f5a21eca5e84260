/*
 * Binds the generic entity service implementation to the web service interface unit and its model
 * class, with no overrides of its own, so all persistence behaviour comes from the base class.
 */
package com.melrivex.quicksilver.webservice.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.webservice.WebServiceInterfaceHome;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;
import com.melrivex.quicksilver.webservice.service.WebServiceInterfaceService;

public class WebServiceInterfaceServiceImpl extends EntityServiceImpl<WebServiceInterfaceModel> implements WebServiceInterfaceService {

    public WebServiceInterfaceServiceImpl() {
        super(WebServiceInterfaceHome.UNIT_ID, WebServiceInterfaceModel.class);
    }
}
