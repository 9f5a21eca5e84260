/*
 * Renders a field that stores a table of rows as JSON text. The titles carry a column header built
 * from the field's grid column definitions. Data JSON carries the parsed JSON rather than the
 * string. Excel export uses the inherited raw string, and SQL export the quoted string.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldGridColumnHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

public class Grid extends BaseBox    {

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "Grid");
        JsonUtil.put(js, "maxLength", field.getSize());
        // The header comes from the grid column service by field id; list and form titles are
        // identical.
        JsonUtil.put(js, "header", FieldGridColumnHome.getService().getHeaderJson(sc, field.getId()));
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        JsonUtil.put(js, "control", "Grid");
        JsonUtil.put(js, "maxLength", field.getSize());
        JsonUtil.put(js, "header", FieldGridColumnHome.getService().getHeaderJson(sc, field.getId()));
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isForm) {
        String fieldName = field.getName();
        String value = r.getString(fieldName);
        // An empty or null stored string puts null under the field name instead of parsing it.
        if (StringUtil.isEmpty(value)) {
            JsonUtil.put(js, fieldName, null);
        } else {
            JsonUtil.put(js, fieldName, JsonUtil.parse(value));
        }
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        // The stored JSON text becomes one SQL string literal, with single quotes doubled as in
        // ComboBox.
        return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
    }
}
