/*
 * Renders a field that holds HTML text for list columns, form editors, row data, SQL export and
 * Excel export. List columns show it as a text box flagged as HTML, while forms get a dedicated
 * HTML editor. The stored text is unescaped for display and for Excel, but passed through
 * unchanged when editing.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

public class HtmlBox extends BaseBox {

  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "TextBox");
    JsonUtil.put(js, "isHtml", true);
    JsonUtil.put(js, "maxLength", field.getSize());
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "HtmlBox");
    JsonUtil.put(js, "maxLength", field.getSize());

    // Row span is written only when it differs from the default of 1, which keeps the form JSON
    // minimal.
    if (field.getRowSpan() != 1) {
      JsonUtil.put(js, "rowSpan", field.getRowSpan());
    }
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r,
                           boolean isEdit) {
    String fieldName = field.getName();
    String html = r.getString(fieldName);
    // In edit mode the editor gets the stored text exactly as it is; for display it is unescaped
    // first.
    if (!isEdit) {
      html = StringUtil.unescapeHtml(html);
    }
    JsonUtil.put(js, fieldName, html);
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    // Single quotes are doubled inside a quoted literal, so it's becomes 'it''s'.
    return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
  }

  @Override
  public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
    String html = record.getString(field.getName());
    return StringUtil.unescapeHtml(html).trim();
  }
}
