/*
 * Service contract for web service provider entities that also resolves the account name and
 * password used when calling a given provider.
 */
package com.melrivex.quicksilver.webservice.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

import java.util.UUID;

public interface WebServiceProviderService extends EntityService<WebServiceProviderModel> {

    String getUserName(ServiceContext sc, UUID providerId);

    String getPassword(ServiceContext sc, UUID providerId);
}
