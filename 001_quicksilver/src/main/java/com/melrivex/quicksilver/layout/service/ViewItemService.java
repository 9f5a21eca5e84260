/*
 * Declares view item operations: field combo-box JSON for a unit, a handler list for a page, unit
 * and entity, and list JSON for one view item.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.layout.type.ViewItemHandler;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View item service; handleViewItems yields one handler list per page, unit and entity.
 */
public interface ViewItemService extends EntityService<ViewItemModel> {
	JSONArray getFieldComboBoxJson(ServiceContext sc, UUID unitId);

	List<ViewItemHandler> handleViewItems(ServiceContext sc, UUID pageId, UUID unitId, UUID entityId);

	/**
	 * Scopes the list by page, view item and entity at once.
	 */
	JSONObject getViewPageListJson(ServiceContext sc, UUID pageId, UUID viewItemId, UUID entityId);
}
