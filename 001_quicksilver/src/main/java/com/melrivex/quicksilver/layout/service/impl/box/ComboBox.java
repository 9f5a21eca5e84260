/*
 * Renders a field as a drop-down list, which takes its items from a dictionary when the field has
 * one. In the titles, a field without a parent field gets its items embedded. A field with a
 * parent field gets no items; it gets parentField instead, plus textField when the dictionary's
 * text is not its value. The data and Excel methods turn the stored value into its dictionary text
 * unless the dictionary uses the text as the value. SQL export quotes the raw value.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONObject;

public class ComboBox extends BaseBox {

    @Override
    public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        // Builds exactly the same keys as fillFormTitleJson below.
        DaoContext dc = sc.getDaoContext();
        JsonUtil.put(js, "control", "ComboBox");
        // dropOnly is true only for ComboBox-SelectOnly; ComboBox-Inputable gets false.
        JsonUtil.put(js, "dropOnly", field.getType().equals("ComboBox-SelectOnly"));
        UUID dictionaryId = field.getDictionaryId();
        if (dictionaryId != null) {
            String parentField = field.getParentField();
            JsonUtil.put(js, "dictionaryId", dictionaryId);
            JsonUtil.put(js, "onbeforedrop", "CommonBusiness.doComboBoxBeforeDrop");
            JsonUtil.put(js, "maxLength", field.getSize());
            // With no parent field, the full item list is loaded now and sent with the title; with
            // a parent field, no items are sent.
            if (StringUtil.isEmpty(parentField)) {
                JsonUtil.put(js, "items", DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId));
            } else {
                JsonUtil.put(js, "parentField", parentField);
                // textField is added only when the dictionary's text differs from its value.
                if (!DictionaryHome.getDao().isTextAsValue(dc, dictionaryId)) {
                    JsonUtil.put(js, "textField", field.getTextField());
                }
            }
        }
    }

    @Override
    public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
        DaoContext dc = sc.getDaoContext();
        JsonUtil.put(js, "control", "ComboBox");
        JsonUtil.put(js, "dropOnly", field.getType().equals("ComboBox-SelectOnly"));
        UUID dictionaryId = field.getDictionaryId();
        if (dictionaryId != null) {
            String parentField = field.getParentField();
            JsonUtil.put(js, "dictionaryId", dictionaryId);
            JsonUtil.put(js, "onbeforedrop", "CommonBusiness.doComboBoxBeforeDrop");
            JsonUtil.put(js, "maxLength", field.getSize());
            if (StringUtil.isEmpty(parentField)) {
                JsonUtil.put(js, "items", DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId));
            } else {
                JsonUtil.put(js, "parentField", parentField);
                if (!DictionaryHome.getDao().isTextAsValue(dc, dictionaryId)) {
                    JsonUtil.put(js, "textField", field.getTextField());
                }
            }
        }
    }

    @Override
    public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record record, boolean isEdit) {
        DaoContext dc = sc.getDaoContext();
        String fieldName = field.getName();
        String value = record.getString(fieldName);
        // The raw value is always written under the field name, even when it is null.
        JsonUtil.put(js, fieldName, value);
        // The text starts as the value itself. It is replaced by a dictionary lookup only when
        // there is a dictionary whose text is not its value. For example, with text-as-value on, a
        // stored "Open" is sent as both the value and the text.
        String text = value;
        UUID dictionaryId = field.getDictionaryId();
        if (dictionaryId != null) {
            if (!DictionaryHome.getDao().isTextAsValue(dc, dictionaryId)) {
                text = DictionaryItemHome.getDao().getText(dc, dictionaryId, value);
            }
        }
        // The text key is written in every case, so the data JSON always holds both the value and
        // the text.
        JsonUtil.put(js, field.getTextField(), text);
    }

    @Override
    public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
        DaoContext dc = sc.getDaoContext();
        UUID dictionaryId = field.getDictionaryId();
        // When a dictionary is set and isTextAsValue is false, Excel shows the dictionary text for
        // the stored value rather than the value itself.
        String value = record.getString(field.getName());
        // A field with no dictionary behaves like text-as-value and returns the raw string.
        if (dictionaryId == null || DictionaryHome.getDao().isTextAsValue(dc, dictionaryId)) {
            return value;
        }
        return DictionaryItemHome.getDao().getText(dc, dictionaryId, value);
    }

    @Override
    public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
        // Single quotes are doubled to form a SQL string literal, so it's becomes 'it''s'.
        return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
    }
}
