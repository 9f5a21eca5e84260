/*
 * Declares the mobile homepage item service, which adds to entity CRUD one call returning the
 * items as JSON for the client.
 */
package com.melrivex.quicksilver.homepage.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;

import org.json.JSONArray;

public interface MobileHomepageItemService extends EntityService<MobileHomepageItemModel> {

	public JSONArray getItemsJson(ServiceContext sc);

}
