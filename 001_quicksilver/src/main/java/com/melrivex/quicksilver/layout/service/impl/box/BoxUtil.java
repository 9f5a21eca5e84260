/*
 * Dispatches field rendering and export to a box chosen by the field's type string, looked up in a
 * static registry that is filled once when the class loads. Each public method resolves the box
 * and forwards the call to the matching BaseBox method. The data-JSON methods first decide whether
 * the field appears in the record's JSON at all. The Excel methods treat a field with no type as
 * plain text. An unknown type raises SystemException with code Qs.Field.InvalidType in the title,
 * data and Excel paths.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public class BoxUtil {

    /**
     * Keys are exact type strings such as "InputBox-Integer", and values are shared instances. The
     * map is written only in the static block below and only read afterwards.
     */
    private static Map<String, BaseBox> map = new HashMap<>();

    static {
        // One instance per box class serves every key that maps to it and every call. Box classes
        // therefore must not hold per-field or per-request state.
        BaseBox inputBox = new InputBox();
        BaseBox checkBox = new CheckBox();
        BaseBox multiCheckBox = new MultiCheckBox();
        BaseBox multiCheckComboBox = new MultiCheckComboBox();
        BaseBox comboBox = new ComboBox();
        BaseBox dateBox = new DateBox();
        BaseBox textBox = new TextBox();
        BaseBox htmlBox = new HtmlBox();
        BaseBox entityBox = new EntityBox();
        BaseBox multiEntityBox = new MultiEntityBox();
        BaseBox pictureBox = new PictureBox();
        BaseBox grid = new Grid();
        BaseBox list = new List();
        BaseBox button = new Button();
        BaseBox label = new Label();
        BaseBox monthDayBox = new MonthDayBox();

        // All twelve InputBox-* keys map to this same InputBox instance.
        map.put("InputBox-Text", inputBox);
        map.put("InputBox-Password", inputBox);
        map.put("InputBox-Integer", inputBox);
        map.put("InputBox-BigInt", inputBox);
        map.put("InputBox-Double", inputBox);
        map.put("InputBox-Percent", inputBox);
        map.put("InputBox-Email", inputBox);
        map.put("InputBox-Phone", inputBox);
        map.put("InputBox-Address", inputBox);
        map.put("InputBox-Url", inputBox);
        map.put("InputBox-Key", inputBox);
        map.put("InputBox-Uuid", inputBox);
        map.put("TextBox", textBox);
        map.put("HtmlBox", htmlBox);
        map.put("CheckBox", checkBox);
        // RadioBox has no class of its own; the MultiCheckBox instance serves it.
        map.put("RadioBox", multiCheckBox);
        map.put("MultiCheckBox", multiCheckBox);
        map.put("MultiCheckComboBox", multiCheckComboBox);
        map.put("ComboBox-Inputable", comboBox);
        map.put("ComboBox-SelectOnly", comboBox);
        map.put("DateBox-Date", dateBox);
        map.put("DateBox-DateTime", dateBox);
        // DateBox-MonthDay goes to MonthDayBox, so through this map DateBox serves only
        // DateBox-Date and DateBox-DateTime.
        map.put("DateBox-MonthDay", monthDayBox);
        map.put("EntityBox", entityBox);
        map.put("MultiEntityBox", multiEntityBox);
        map.put("PictureBox", pictureBox);
        map.put("Grid", grid);
        map.put("List", list);
        map.put("Button", button);
        map.put("Label", label);
    }

    public static void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        BaseBox box = map.get(field.getType());
        if (box == null) {
            throw new SystemException("Qs.Field.InvalidType", field.getType());
        }
        box.fillListTitleJson(sc, js, field);
    }

    public static void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        BaseBox box = map.get(field.getType());
        if (box == null) {
            throw new SystemException("Qs.Field.InvalidType", field.getType());
        }
        box.fillFormTitleJson(sc, js, field);
    }

    public static void fillFormDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r) {
        // isForm reaches the box as its isEdit flag, so form data gets true and list data gets
        // false.
        fillDataJson(sc, js, field, r, true, false);
    }

    public static void fillFormDataJsonWithNullValue(ServiceContext sc, JSONObject js, FieldModel field, Record r) {
        // withNullValue forces the box to be called even when the column is null.
        fillDataJson(sc, js, field, r, true, true);
    }

    public static void fillListDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r) {
        fillDataJson(sc, js, field, r, false, false);
    }

    private static void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isForm, boolean withNullValue) {
        // The box is called only if one of these holds: nulls were requested, the column has a
        // value, the field must always reach the client, the field is a list, or it is a
        // single-entity field with local text whose local text column is non-empty. Otherwise js
        // gets no key for the field. For example, a null DateBox value with none of the flags set
        // writes nothing through fillListDataJson or fillFormDataJson, but writes "" through
        // fillFormDataJsonWithNullValue.
        if (withNullValue || r.get(field.getName()) != null || field.isAlwaysBringDataToClient() || field.isList() || (field.isSingleEntityType() && field.supportLocalText() && !StringUtil.isEmpty(r.getString(field.getLocalTextField())))) {
            BaseBox box = map.get(field.getType());
            if (box == null) {
                throw new SystemException("Qs.Field.InvalidType", field.getType());
            }
            box.fillDataJson(sc, js, field, r, isForm);
        }
    }

    public static void setProperty(ServiceContext sc, JSONObject js, String name, String value) {
        // A null or empty value leaves js untouched. Any other value is stored as the result of
        // JsonUtil.parse, not as the raw string.
        if (!StringUtil.isEmpty(value)) {
            JsonUtil.put(js, name, JsonUtil.parse(value));
        }
    }

    public static CellStyle getExcelCellStyle(ServiceContext sc, FieldModel field, Workbook wb) {
        return getExcelBox(field).getExcelCellStyle(sc, field, wb);
    }

    public static int getExcelCellType(ServiceContext sc, FieldModel field) {
        return getExcelBox(field).getExcelCellType(sc, field);
    }

    public static String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        String text = getExcelBox(field).getExcelCellText(sc, field, record);
        // An empty value gives "": the callers (Excel cells, business-log differences) need text.
        return text == null ? "" : text;
    }

    /**
     * The box of the field for Excel: a field without a type is an InputBox-Text, and an unknown
     * type is refused.
     */
    private static BaseBox getExcelBox(FieldModel field) {
        BaseBox box = map.get(StringUtil.coalesce(field.getType(), "InputBox-Text"));
        if (box == null) {
            throw new SystemException("Qs.Field.InvalidType", field.getType());
        }
        return box;
    }

    public static String getSqlExportText(ServiceContext sc, FieldModel field, Record record) {
        // The box is looked up by the exact type with no default, unlike the Excel methods above.
        return map.get(field.getType()).getSqlExportText(sc, field, record);
    }
}
