/*
 * Renders a field that refers to one entity of another unit. The title JSON names that unit by its
 * code and tells the client whether the unit is a tree and whether plain text is accepted. Data
 * JSON carries the entity UUID under the field name and a display text under the field's text
 * field. That text comes from the record, or as a last resort from a database lookup for each
 * record. Excel shows only the text, and SQL export writes the quoted UUID.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityBox extends BaseBox    {
    private static final Logger logger = LoggerFactory.getLogger(EntityBox.class);

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        DaoContext dc = sc.getDaoContext();
        // The referenced unit is loaded on every title call; list and form titles build the same
        // keys.
        UnitModel unit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
        JsonUtil.put(js, "control", "EntityBox");
        JsonUtil.put(js, "entityType", unit.getCode());
        JsonUtil.put(js, "textField", field.getTextField());
        if (unit.isTreeStructure()) {
            JsonUtil.put(js, "isTree", true);
        }
        // With local text support, the client may accept plain text instead of an entity, up to
        // the field size.
        if (field.supportLocalText()) {
            JsonUtil.put(js, "acceptPureText", true);
            JsonUtil.put(js, "maxLength", field.getSize());
        }
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
        JsonUtil.put(js, "control", "EntityBox");
        JsonUtil.put(js, "entityType", unit.getCode());
        JsonUtil.put(js, "textField", field.getTextField());
        if (unit.isTreeStructure()) {
            JsonUtil.put(js, "isTree", true);
        }
        if (field.supportLocalText()) {
            JsonUtil.put(js, "acceptPureText", true);
            JsonUtil.put(js, "maxLength", field.getSize());
        }
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit) {
        String fieldName = field.getName();
        String textField = field.getTextField();

        UUID entityId = r.getUuid(fieldName);
        // The id is written under the field name even when it is null.
        JsonUtil.put(js, fieldName, entityId);

        // With local text support, the entity's text wins and the locally stored text is the
        // fallback. For example, text "" with local text "Unlisted vendor" sends "Unlisted
        // vendor".
        if (field.supportLocalText()) {
            String text = r.getString(textField);
            String localText = r.getString(field.getLocalTextField());
            JsonUtil.put(js, textField, StringUtil.isEmpty(text) ? localText : text);
        } else {
            if (entityId == null) {
                JsonUtil.put(js, textField, "");
            } else {
                // Only when the record has no textField key is the name looked up in the database.
                if (r.containsKey(textField)) {
                    JsonUtil.put(js, textField, r.getString(textField));
                } else {
                    // Each record that takes this path costs one query through the entity DAO
                    // registered for the referenced unit.
                    logger.warn("EntityBox's text field value not found, query it in database.");
                    DaoContext dc = sc.getDaoContext();
                    UUID unitId = field.getEntityUnitId();
                    String entityName = Registry.getEntityDao(unitId).optName(dc, entityId);
                    // When optName returns no name, the text key is left out of js rather than set
                    // to "".
                    if (entityName == null) {
                        logger.debug("entity not found. unitId={}, entityId={}", unitId, entityId);
                    } else {
                        JsonUtil.put(js, textField, entityName);
                    }
                }
            }
        }
    }

    @Override
    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        // Excel uses only the display text, never the UUID. Empty text falls back to the local
        // text only when the field supports it and names a local text field; otherwise the cell
        // gets "".
        String text = record.getString(field.getTextField());
        if (StringUtil.isEmpty(text)) {
            return field.supportLocalText() && !StringUtil.isEmpty(field.getLocalTextField()) ? record.getString(field.getLocalTextField()) : "";
        } else {
            return text;
        }
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        // A UUID's string form holds only hex digits and hyphens, so no quotes need escaping.
        return "'" + record.getUuid(field.getName()) + "'";
    }
}
