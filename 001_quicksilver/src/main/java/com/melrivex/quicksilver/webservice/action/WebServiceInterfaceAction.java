/*
 * Marker action type that binds the generic entity action contract to WebServiceInterfaceModel and
 * adds no methods.
 */
package com.melrivex.quicksilver.webservice.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;

public interface WebServiceInterfaceAction extends EntityAction<WebServiceInterfaceModel> {

}
