/*
 * Marker action type that binds the generic entity action contract to WebServiceProviderModel and
 * adds no methods.
 */
package com.melrivex.quicksilver.webservice.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

public interface WebServiceProviderAction extends EntityAction<WebServiceProviderModel> {

}
