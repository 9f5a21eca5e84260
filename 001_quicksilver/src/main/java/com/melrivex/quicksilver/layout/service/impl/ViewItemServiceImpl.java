/*
 * Service for view items: besides cache-clearing create, update, delete and reorder hooks, it
 * builds the handler objects for a view page. handleViewItems loads the entity once with all
 * fields, registers it in a placeholder context under the name entity, and creates one handler per
 * view item of the unit, chosen by the item's type. getViewPageListJson repeats that setup for a
 * single list item and returns its content. An item marked as anchor on create or update is passed
 * to the DAO's setAnchor for its unit.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.handler.view.AttachmentViewItemHandler;
import com.melrivex.quicksilver.handler.view.HtmlFieldViewItemHandler;
import com.melrivex.quicksilver.handler.view.ListViewItemHandler;
import com.melrivex.quicksilver.handler.view.SimpleFieldGroupViewItemHandler;
import com.melrivex.quicksilver.handler.view.TableFieldGroupViewItemHandler;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.layout.service.ViewItemService;
import com.melrivex.quicksilver.layout.type.ViewItemHandler;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视图内容的业务逻辑实现类
 */
public class ViewItemServiceImpl extends EntityServiceImpl<ViewItemModel> implements ViewItemService {
    public ViewItemServiceImpl() {
        super(ViewItemHome.UNIT_ID, ViewItemModel.class);
    }

    /**
     * 创建视图内容的字段列表
     *
     * @param sc     上下文参数
     * @param unitId 视图所在的单位的主键
     * @return 下拉框的数据
     */
    @Override
    public JSONArray getFieldComboBoxJson(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", field.getName());
            JsonUtil.put(item, "text", field.getTitle());
            // Only fields of type HtmlBox get the isHtmlBox flag; every other entry holds just
            // value, the field name, and text, the title.
            if (field.getType().equals("HtmlBox")) {
                JsonUtil.put(item, "isHtmlBox", true);
            }
            json.put(item);
        }
        return json;
    }

    /**
     * 创建视图内容的Handler列表
     *
     * @param sc       上下文参数
     * @param pageId   视图的主键
     * @param unitId   视图所在的单位的主键
     * @param entityId 实体数据的主键
     * @return 视图内容的Handler列表
     */
    @Override
    public List<ViewItemHandler> handleViewItems(ServiceContext sc, UUID pageId, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        PlaceHolderContext phc = new PlaceHolderContext(sc);
        // The entity record is read once and shared by the placeholder context and every handler,
        // rather than each item loading it.
        Record entity = Registry.getEntityService(unitId).getItem(sc, entityId, FieldHome.SELECT_ALL);
        phc.setEntity("entity", unitId, entityId, entity);
        List<ViewItemHandler> list = new ArrayList<ViewItemHandler>();
        for (ViewItemModel item : ViewItemHome.getDao().getItems(dc, unitId)) {
            String type = item.getType();
            if ("FieldGroup".equals(type)) {
                // A FieldGroup item whose arrange type is Table gets the table handler; any other
                // arrange type, including null, gets the simple one.
                if ("Table".equals(item.getFieldArrangeType())) {
                    list.add(new TableFieldGroupViewItemHandler(sc, phc, item, entityId, entity));
                } else {
                    list.add(new SimpleFieldGroupViewItemHandler(sc, phc, item, entityId, entity));
                }
            } else if ("HtmlField".equals(type)) {
                list.add(new HtmlFieldViewItemHandler(sc, phc, item, entityId, entity));
            } else if ("Attachment".equals(type)) {
                list.add(new AttachmentViewItemHandler(sc, phc, item, entityId, entity));
            } else if ("List".equals(type)) {
                list.add(new ListViewItemHandler(sc, phc, pageId, item, entityId, entity));
            } else if (type.contains(".") || "Custom".equals(type)) {
                // The class needs a constructor taking exactly these five types in this order;
                // unlike the list handler, it receives no pageId.
                Class<?> types[] = {ServiceContext.class, PlaceHolderContext.class, ViewItemModel.class, UUID.class, Record.class};
                Object params[] = {sc, phc, item, entityId, entity};
                String className = type.contains(".") ? type : item.getHandlerClassName();
                ViewItemHandler handler = (ViewItemHandler) ReflectUtil.newInstance(className, types, params);
                // prepare is called here only for handlers created by reflection.
                handler.prepare();
                list.add(handler);
            }
        }
        return list;
    }

    @Override
    protected UUID doCreate(ServiceContext sc, ViewItemModel entity) {
        UUID id = super.doCreate(sc, entity);
        // setAnchor runs after the inherited create because it needs the new id; an item not
        // marked as anchor leaves the DAO untouched.
        if (entity.isAnchor()) {
            DaoContext dc = sc.getDaoContext();
            ViewItemHome.getDao().setAnchor(dc, entity.getUnitId(), id);
        }
        CacheHome.getCache("qs_viewitem").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, ViewItemModel entity) {
        super.doUpdate(sc, entityId, entity);
        if (entity.isAnchor()) {
            DaoContext dc = sc.getDaoContext();
            ViewItemHome.getDao().setAnchor(dc, entity.getUnitId(), entityId);
        }
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        // New indices, levels and serials are saved by the inherited method; the cache is cleared
        // afterwards as with the other writes.
        super.saveIndex(sc, entityIds, indices, levels, serials);
        CacheHome.getCache("qs_viewitem").clear();
    }

    @Override
    public JSONObject getViewPageListJson(ServiceContext sc, UUID pageId, UUID viewItemId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        // The unit comes from the stored view item, not from the caller, so the entity is looked
        // up in the item's own unit.
        ViewItemModel item = ViewItemHome.getDao().getItem(dc, viewItemId);
        UUID unitId = item.getUnitId();
        PlaceHolderContext phc = new PlaceHolderContext(sc);
        Record entity = Registry.getEntityService(unitId).getItem(sc, entityId, FieldHome.SELECT_ALL);
        phc.setEntity("entity", unitId, entityId, entity);
        // Only the list handler is built here, and its content JSON is returned directly.
        ListViewItemHandler handler = new ListViewItemHandler(sc, phc, pageId, item, entityId, entity);
        return handler.getContentJson();
    }
}
