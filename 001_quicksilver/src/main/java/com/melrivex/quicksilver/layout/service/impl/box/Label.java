/*
 * Represents a static form label whose HTML content comes from the field hint. Form titles are the
 * only supported use. List titles, row data, Excel alignment, Excel text and SQL export all throw,
 * so callers must keep label fields out of lists, data and exports.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

public class Label extends BaseBox {
  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "Label");
    // The hint moves into "html" and the "hint" key is removed, so the client receives the text
    // once, as label content.
    JsonUtil.put(js, "html", field.getHint());
    js.remove("hint");
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit) {
    throw new RuntimeException("Not Supported");
  }

  @Override
  protected short getExcelCellAlignment(FieldModel field) {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    throw new RuntimeException("Not Supported");
  }
}
