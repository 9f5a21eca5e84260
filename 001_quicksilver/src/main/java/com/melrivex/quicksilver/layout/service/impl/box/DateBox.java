/*
 * Renders date and date-time fields. The titles carry the display pattern, and data JSON carries
 * the date already formatted with that pattern by the same code that produces the Excel text. The
 * pattern comes from the field's stored "format" property when it is present, and otherwise from
 * the type. SQL export ignores that pattern and uses fixed patterns wrapped in date() or
 * timestamp().
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.poi.ss.usermodel.CellStyle;
import org.json.JSONObject;

public class DateBox extends BaseBox {

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "DateBox");
        JsonUtil.put(js, "align", "center");
        JsonUtil.put(js, "format", getFormat(sc, field));
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "DateBox");
        JsonUtil.put(js, "format", getFormat(sc, field));
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record record, boolean isEdit) {
        // Because this reuses getExcelCellText, data JSON gets a formatted string rather than a
        // Date, and "" for a missing date.
        JsonUtil.put(js, field.getName(), getExcelCellText(sc, field, record));
    }

    @Override
    protected short getExcelCellAlignment(FieldModel field) {
        return CellStyle.ALIGN_CENTER;
    }

    @Override
    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        Date value = record.getDate(field.getName());
        if (value == null) {
            return "";
        } else {
            // A new SimpleDateFormat is built on each call, since instances of that class must not
            // be shared between threads.
            DateFormat fmt = new SimpleDateFormat(getFormat(sc, field));
            return fmt.format(value);
        }
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        Date value = record.getDate(field.getName());
        DateFormat fmt;
        // Any type other than exactly DateBox-Date, including DateBox-DateTime, is exported as a
        // timestamp with seconds, although the default display pattern drops the seconds.
        if (field.getType().equals("DateBox-Date")) {
            fmt = new SimpleDateFormat("yyyy-MM-dd");
            return "date('" + fmt.format(value) + "')";
        } else {
            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "timestamp('" + fmt.format(value) + "')";
        }
    }

    private String getFormat(ServiceContext sc, FieldModel field) {
        DaoContext dc = sc.getDaoContext();

        UUID fieldId = field.getId();
        // A field with no id has no stored property and goes straight to the default.
        String format = fieldId == null ? null : FieldHome.getDao().getPropertyValue(dc, fieldId, "format");
        if (!StringUtil.isEmpty(format)) {
            // The stored property is JSON text; the pattern is the string form of its
            // JsonUtil.parse result.
            format = JsonUtil.parse(format).toString();
        }
        if (StringUtil.isEmpty(format)) {
            // The default is yyyy-MM-dd for DateBox-Date and yyyy-MM-dd HH:mm (minutes, no
            // seconds) for every other type.
            format = field.getType().equals("DateBox-Date") ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        }
        return format;
    }
}
