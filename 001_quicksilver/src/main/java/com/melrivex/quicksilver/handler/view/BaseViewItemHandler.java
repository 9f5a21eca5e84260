/*
 * Abstract base for view item handlers. It holds the service context, placeholder context, view
 * item definition, entity id and entity record given at construction. From these it builds the
 * shared parts of a block: layout info, title, buttons and field-group data, while concrete
 * handlers implement getContentHtml. Color and font-size settings may hold placeholder
 * expressions, which are resolved through eval against the placeholder context. By default a block
 * is always visible, imports no extra scripts and has an empty preparation step.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ViewItemButtonHome;
import com.melrivex.quicksilver.layout.ViewItemFieldHome;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.layout.service.impl.box.MultiEntityBox;
import com.melrivex.quicksilver.layout.type.ViewItemHandler;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视图字段类型处理基类
 */
public abstract class BaseViewItemHandler implements ViewItemHandler {

    private ServiceContext sc;
    private PlaceHolderContext phc;
    private ViewItemModel item;
    private UUID entityId;
    private Record entity;

    public BaseViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId, Record entity) {

        this.sc = sc;
        this.phc = phc;
        this.item = item;
        this.entityId = entityId;
        this.entity = entity;
    }

    protected ServiceContext getServiceContext() {

        return sc;
    }

    protected PlaceHolderContext getPlaceHolderContext() {

        return phc;
    }

    protected UUID getUnitId() {

        return item.getUnitId();
    }

    protected UUID getItemId() {

        return item.getId();
    }

    protected ViewItemModel getItem() {

        return item;
    }

    protected UUID getEntityId() {

        return entityId;
    }

    protected Record getEntity() {

        return entity;
    }

    /**
     * Always carries itemId, breakLine and type; isAnchor, collapsed and marginTop are added only
     * when set, so a missing key means off or a zero margin.
     */
    public JSONObject getBlockInfo() {

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "itemId", item.getId());
        JsonUtil.put(json, "breakLine", item.getBreakLine());
        JsonUtil.put(json, "type", item.getType());
        if (item.isAnchor()) {
            JsonUtil.put(json, "isAnchor", true);
        }
        if (item.isCollapsed()) {
            JsonUtil.put(json, "collapsed", true);
        }
        if (item.getMarginTop() > 0) {
            JsonUtil.put(json, "marginTop", item.getMarginTop());
        }
        return json;
    }

    public JSONObject getTitle() {

        DaoContext dc = getServiceContext().getDaoContext();
        JSONObject json = new JSONObject();

        // Text uses the literal title, Field renders the named field's value from the entity, and
        // TextAndField puts the literal before the field text. For example, "Amount: " and "120"
        // give "Amount: 120". Any other title type returns null, meaning the block has no title.
        String titleType = item.getTitleType();
        if ("Text".equals(titleType)) {
            JsonUtil.put(json, "text", item.getTitleText());
        } else if ("Field".equals(titleType)) {
            String fieldName = item.getTitleField();
            FieldModel field = FieldHome.getDao().getItem(dc, getUnitId(), fieldName);
            JsonUtil.put(json, "text", BoxUtil.getExcelCellText(sc, field, entity));
        } else if ("TextAndField".equals(titleType)) {
            String fieldName = item.getTitleField();
            FieldModel field = FieldHome.getDao().getItem(dc, getUnitId(), fieldName);
            String fieldText = BoxUtil.getExcelCellText(sc, field, entity);
            JsonUtil.put(json, "text", item.getTitleText() + fieldText);
        } else {
            return null;
        }
        if (item.getTitleFontSize() > 0) {
            JsonUtil.put(json, "fontSize", item.getTitleFontSize());
        }
        if (!StringUtil.isEmpty(item.getTitleColor())) {
            // The title color can be a placeholder expression, so it is evaluated before it is
            // output.
            JsonUtil.put(json, "color", eval(item.getTitleColor()));
        }
        return json;
    }

    public JSONArray getButtons() {

        return ViewItemButtonHome.getService().getItemsJson(sc, getItemId(), phc);
    }

    public String getContentClass() {

        return "BlockContent";
    }

    /**
     * Returns null for null or empty text without evaluating it; otherwise the placeholder
     * context's result is cast to String, so an expression must evaluate to a string.
     */
    protected String eval(String text) {

        return StringUtil.isEmpty(text) ? null : (String)phc.eval(text);
    }

    /**
     * Builds one JSON entry per configured view-item field, in the order the DAO returns them, and
     * skips names that are not in the unit's field map.
     */
    protected JSONArray getFieldGroupData() {

        DaoContext dc = getServiceContext().getDaoContext();
        Map<String, FieldModel> fieldMap = FieldHome.getDao().getFieldMap(dc, getUnitId());

        JSONArray json = new JSONArray();
        for (ViewItemFieldModel vifm : ViewItemFieldHome.getDao().getItems(dc, getItemId())) {

            String fieldName = vifm.getFieldName();
            FieldModel field = fieldMap.get(fieldName);
            if (field != null) {

                JSONObject item = new JSONObject();
                JsonUtil.put(item, "name", fieldName);
                JsonUtil.put(item, "title", field.getTitle());
                JsonUtil.put(item, "text", BoxUtil.getExcelCellText(sc, field, getEntity()));
                JsonUtil.put(item, "colSpan", field.getColSpan());

                String color = vifm.getColor();
                if (!StringUtil.isEmpty(color)) {
                    JsonUtil.put(item, "color", eval(color));
                }

                String fontSize = vifm.getFontSize();
                String type = field.getType();
                if (!StringUtil.isEmpty(fontSize)) {
                    JsonUtil.put(item, "fontSize", eval(fontSize));
                }

                // EntityBox entries add the referenced unit id and entity id only when the field
                // holds an id.
                if (type.equals("EntityBox")) {
                    UUID entityId = getEntity().getUuid(fieldName);
                    if (entityId != null) {
                        JsonUtil.put(item, "unitId", field.getEntityUnitId());
                        JsonUtil.put(item, "entityId", entityId);
                    }
                } else if (type.equals("MultiEntityBox")) {
                    String entityIds = getEntity().getString(fieldName);
                    String text = item.optString("text");
                    if (!StringUtil.isEmpty(text)) {
                        JsonUtil.put(item, "text", StringUtil.replace(text, "|", ", "));
                    } else if (!StringUtil.isEmpty(entityIds)) {
                        UUID entityUnitId = field.getEntityUnitId();
                        JsonUtil.put(item, "text", MultiEntityBox.getDisplayText(sc, entityUnitId, entityIds));
                    }
                }

                json.put(item);
            }
        }

        return json;
    }

    public boolean isVisible() {

        return true;
    }

    /**
     * Null means the handler needs no additional script imports.
     */
    public String[] getImportScripts() {

        return null;
    }

    /**
     * No-op hook; subclasses override it when work must happen before rendering.
     */
    public void prepare() {}
}
