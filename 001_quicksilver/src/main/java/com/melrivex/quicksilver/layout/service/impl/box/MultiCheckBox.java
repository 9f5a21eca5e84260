/*
 * Handles fields that store several dictionary values joined by commas. Title JSON includes the
 * dictionary items when a dictionary is set, row data sends the raw joined string, and Excel text
 * turns stored values into item texts. The static textToValue does the reverse for imported text,
 * mapping each comma-separated text to its stored value.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.MultiCheckBoxItemModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiCheckBox extends BaseBox {
  /**
   * The same separator splits both stored values and displayed texts, so a value or text
   * containing a comma would be split apart.
   */
  public static final String VALUE_SPLITTER = ",";

  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MultiCheckBox");
    JsonUtil.put(js, "multiSelect", field.isMultiCheckBox());
    UUID dictionaryId = field.getDictionaryId();
    // Items and maximum length are added only when a dictionary is set; without one the control
    // gets neither.
    if (dictionaryId != null) {
      JSONArray items = DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId);
      JsonUtil.put(js, "items", items);
      JsonUtil.put(js, "maxLength", field.getSize());
    }
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MultiCheckBox");
    JsonUtil.put(js, "capacity", field.getRelationCapacity());
    JsonUtil.put(js, "multiSelect", field.isMultiCheckBox());
    UUID dictionaryId = field.getDictionaryId();
    if (dictionaryId != null) {
      JSONArray items = DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId);
      JsonUtil.put(js, "items", items);
      JsonUtil.put(js, "maxLength", field.getSize());
    }

    if (field.getRowSpan() != 1) {
      JsonUtil.put(js, "rowSpan", field.getRowSpan());
    }
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record record, boolean isEdit) {
    String fieldName = field.getName();
    JsonUtil.put(js, fieldName, record.getString(fieldName));
  }

  @Override
  public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
    String value = record.getString(field.getName());
    if (StringUtil.isEmpty(value)) {
      return "";
    }

    DaoContext dc = sc.getDaoContext();
    UUID dictionaryId = field.getDictionaryId();
    java.util.List<MultiCheckBoxItemModel> items = DictionaryItemHome.getDao().getMultiCheckBoxItems(dc, dictionaryId);
    // Stored values become a set, so duplicates collapse and their order is lost.
    Set<String> values = SetUtil.toSet(StringUtil.split(value, VALUE_SPLITTER));
    // The builder's capacity is an estimate of one and a quarter times the stored text length.
    StringBuilder sb = new StringBuilder(value.length() * 5 / 4);
    // Output follows dictionary item order, not stored order, and values with no matching item are
    // dropped. For example, stored "b,a" with items a=Red and b=Blue gives "Red,Blue".
    for (MultiCheckBoxItemModel item : items) {
      if (values.contains(item.getValue())) {
        if (sb.length() > 0) {
          sb.append(VALUE_SPLITTER);
        }
        sb.append(item.getText());
      }
    }
    return sb.toString();
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
  }

  public static String textToValue(ServiceContext sc, UUID dictionaryId, String text) {
    if (StringUtil.isEmpty(text)) {
      return null;
    }

    DaoContext dc = sc.getDaoContext();
    java.util.List<String> values = new ArrayList<>();
    // When the dictionary uses texts as values, each trimmed text is kept as it is; otherwise its
    // value is looked up.
    boolean textAsValue = DictionaryHome.getDao().getItem(dc, dictionaryId).isTextAsValue();
    for (String itemText : StringUtil.split(text.trim(), VALUE_SPLITTER)) {
      itemText = itemText.trim();
      String value = itemText;
      if (!textAsValue) {
        value = DictionaryItemHome.getDao().getValue(dc, dictionaryId, itemText);
      }
      // Entries whose value is empty are skipped, so " Red , Blue " with textAsValue yields
      // "Red,Blue".
      if (!StringUtil.isEmpty(value)) {
        values.add(value);
      }
    }

    // If nothing survives, the result is null rather than an empty string.
    return (values.isEmpty()) ? null : StringUtil.join(values, VALUE_SPLITTER);
  }
}
