/*
 * Service contract for web service interface entities, adding nothing to the generic entity
 * operations.
 */
package com.melrivex.quicksilver.webservice.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;

public interface WebServiceInterfaceService extends EntityService<WebServiceInterfaceModel> {

}
