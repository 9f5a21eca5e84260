/*
 * Defines how each kind of field control renders and exports a value. Subclasses must fill the
 * JSON for list titles, form titles and data. The Excel and SQL hooks have defaults that
 * subclasses may override. getSqlExportText deals with a null value itself, so
 * getSqlExportTextForNotNullValue only ever sees a non-null column value.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public abstract class BaseBox {

    public abstract void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field);

    public abstract void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field);

    public abstract void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit);

    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        return record.getString(field.getName());
    }

    public CellStyle getExcelCellStyle(ServiceContext sc, FieldModel field, Workbook wb) {
        // Each call creates a new style in wb rather than reusing an existing one.
        CellStyle style = wb.createCellStyle();
        style.setAlignment(getExcelCellAlignment(field));
        return style;
    }

    public int getExcelCellType(ServiceContext sc, FieldModel field) {
        return Cell.CELL_TYPE_STRING;
    }

    public String getSqlExportText(ServiceContext sc, FieldModel field, Record record) {
        Object value = record.get(field.getName());
        // A null value becomes the bare SQL literal null, with no quotes; any other value goes to
        // the subclass.
        return value == null ? "null" : getSqlExportTextForNotNullValue(sc, field, record);
    }

    public abstract String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record);

    /**
     * Any listAlign other than exactly "right" or "center" gives left alignment; this includes
     * null and "Right".
     */
    protected short getExcelCellAlignment(FieldModel field) {
        String align = field.getListAlign();
        if ("right".equals(align)) {
            return CellStyle.ALIGN_RIGHT;
        } else if ("center".equals(align)) {
            return CellStyle.ALIGN_CENTER;
        } else {
            return CellStyle.ALIGN_LEFT;
        }
    }
}
