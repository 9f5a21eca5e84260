package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONArray;

/**
 * Buttons of one view item, built against the given placeholder context.
 */
public interface ViewItemButtonService extends EntityService<ViewItemButtonModel> {
	JSONArray getItemsJson(ServiceContext sc, UUID viewItemId, PlaceHolderContext phc);
}
