/*
 * Presents the same comma-joined dictionary values as MultiCheckBox, but as a combo-box control.
 * Title JSON carries the dictionary items and maximum length when a dictionary is set, and forms
 * also carry the relation capacity. Row data sends the raw string. Excel text is delegated to a
 * shared MultiCheckBox, so both controls export identical item texts.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiCheckComboBox extends BaseBox {
  /**
   * One instance is shared by all callers; the delegated getExcelCellText uses only its arguments
   * and holds no per-call state.
   */
  private static MultiCheckBox mcb = new MultiCheckBox();

  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MultiCheckComboBox");
    UUID dictionaryId = field.getDictionaryId();

    if (dictionaryId != null) {
      JSONArray items = DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId);
      JsonUtil.put(js, "items", items);
      JsonUtil.put(js, "maxLength", field.getSize());
    }
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MultiCheckComboBox");
    // Unlike MultiCheckBox, neither a multiSelect flag nor a row span is sent.
    JsonUtil.put(js, "capacity", field.getRelationCapacity());
    UUID dictionaryId = field.getDictionaryId();
    if (dictionaryId != null) {
      JSONArray items = DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId);
      JsonUtil.put(js, "items", items);
      JsonUtil.put(js, "maxLength", field.getSize());
    }
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record record, boolean isEdit) {
    String fieldName = field.getName();
    JsonUtil.put(js, fieldName, record.getString(fieldName));
  }

  @Override
  public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
    // Delegation means stored values appear as dictionary texts in dictionary order, with unknown
    // values dropped.
    return MultiCheckComboBox.mcb.getExcelCellText(sc, field, record);
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    // The stored string is quoted, with its single quotes doubled, exactly as MultiCheckBox
    // exports it.
    return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
  }
}
