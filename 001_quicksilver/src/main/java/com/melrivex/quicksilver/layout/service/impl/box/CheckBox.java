/*
 * Renders a boolean field as a check box. The column is centred in lists and in Excel, data JSON
 * carries a Boolean, Excel shows Y or N, and SQL export writes 1 or 0.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.apache.poi.ss.usermodel.CellStyle;
import org.json.JSONObject;

public class CheckBox extends BaseBox {

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "CheckBox");
        JsonUtil.put(js, "align", "center");
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "CheckBox");
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit) {
        String fieldName = field.getName();
        // The value goes through Record.getBoolean, so the client gets a JSON boolean whatever
        // form is stored.
        JsonUtil.put(js, fieldName, Boolean.valueOf(r.getBoolean(fieldName)));
    }

    @Override
    protected short getExcelCellAlignment(FieldModel field) {
        return CellStyle.ALIGN_CENTER;
    }

    @Override
    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        return record.getBoolean(field.getName()) ? "Y" : "N";
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        // Writes the numbers 1 and 0 rather than a boolean literal; a null value was already
        // turned into null by BaseBox.
        return record.getBoolean(field.getName()) ? "1" : "0";
    }
}
