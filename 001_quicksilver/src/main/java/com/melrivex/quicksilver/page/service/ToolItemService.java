/*
 * Declares toolbar access for tool items: JSON for a page and record in desktop and mobile forms,
 * toolbar setup for each page kind, updates after an entity unit changes, and reading, writing and
 * deleting a tool item's properties.
 */
package com.melrivex.quicksilver.page.service;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ToolItemService extends EntityService<ToolItemModel> {
    JSONObject getToolBarJson(ServiceContext sc, UUID pageId, UUID recordId);

    JSONObject getMobileToolBarJson(ServiceContext sc, UUID pageId, UUID recordId);

    void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel entityUnit);

    /**
     * Each createFor method takes only the page id; the page kind is chosen by which method is
     * called, not by an argument.
     */
    void createForFormPage(ServiceContext sc, UUID pageId);

    void createForListPage(ServiceContext sc, UUID pageId);

    void createForEditableListPage(ServiceContext sc, UUID pageId);

    void createForSelectPage(ServiceContext sc, UUID pageId);

    void createForSortPage(ServiceContext sc, UUID pageId);

    JSONArray getPropertyListDataJson(ServiceContext sc, UUID toolItemId);

    DataSet<PropertyModel> getProperties(ServiceContext sc, UUID toolItemId);

    /**
     * setProperties is keyed by the tool item, while deleteProperties takes only property ids.
     */
    void setProperties(ServiceContext sc, UUID toolItemId, PropertyModel[] properties);

    void deleteProperties(ServiceContext sc, UUID[] properties);
}
