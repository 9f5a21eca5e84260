/*
 * Service for view item buttons: the create, update and delete hooks run the inherited step and
 * then clear the qs_viewitem cache, and getItemsJson builds the button descriptors of one view
 * item. Visibility and enablement come from conditions evaluated in the caller's placeholder
 * context.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ViewItemButtonHome;
import com.melrivex.quicksilver.layout.model.ViewItemButtonModel;
import com.melrivex.quicksilver.layout.service.ViewItemButtonService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视图按钮的业务逻辑实现类
 */
public class ViewItemButtonServiceImpl extends EntityServiceImpl<ViewItemButtonModel> implements ViewItemButtonService {

    public ViewItemButtonServiceImpl() {
        super(ViewItemButtonHome.UNIT_ID, ViewItemButtonModel.class);
    }

    @Override
    protected UUID doCreate(ServiceContext sc, ViewItemButtonModel entity) {
        // The cache is cleared only after the inherited step returns, so a thrown error leaves it
        // untouched.
        UUID id = super.doCreate(sc, entity);
        CacheHome.getCache("qs_viewitem").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, ViewItemButtonModel entity) {
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    public JSONArray getItemsJson(ServiceContext sc, UUID viewItemId, PlaceHolderContext phc) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        // Buttons appear in the order the DAO returns them for this view item.
        for (ViewItemButtonModel button : ViewItemButtonHome.getDao().getItems(dc, viewItemId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "text", button.getName());
            JsonUtil.put(item, "code", button.getCode());
            JsonUtil.put(item, "handler", button.getEventHandler());
            // evalBoolean is given true as its second argument; the hidden and disabled keys are
            // written only when the result is false, so a shown, enabled button carries neither
            // key.
            if (!phc.evalBoolean(button.getVisibleCondition(), true)) {
                JsonUtil.put(item, "hidden", true);
            }
            if (!phc.evalBoolean(button.getEnableCondition(), true)) {
                JsonUtil.put(item, "disabled", true);
            }
            json.put(item);
        }
        return json;
    }
}
