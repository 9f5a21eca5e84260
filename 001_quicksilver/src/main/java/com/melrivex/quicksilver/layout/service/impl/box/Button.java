/*
 * Renders a field as a button, and only in form titles, where the field's hint becomes the button
 * text. Every other operation throws RuntimeException("Not Supported"). Button fields must
 * therefore be kept out of list titles, data JSON and Excel export.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

public class Button extends BaseBox {

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        throw new RuntimeException("Not Supported");
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "Button");
        JsonUtil.put(js, "text", field.getHint());
        // After this step, js carries the hint only under "text".
        js.remove("hint");
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit) {
        throw new RuntimeException("Not Supported");
    }

    @Override
    protected short getExcelCellAlignment(FieldModel field) {
        // BaseBox.getExcelCellStyle calls this method, so asking for a Button's Excel style also
        // throws.
        throw new RuntimeException("Not Supported");
    }

    @Override
    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        throw new RuntimeException("Not Supported");
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        // Never reached for a null column value, because BaseBox.getSqlExportText returns "null"
        // first. SQL export of a Button therefore throws only for non-null values.
        throw new RuntimeException("Not Supported");
    }
}
