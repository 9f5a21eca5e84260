/*
 * Handles month-and-day fields. List columns are centered and forms use the same control. The data
 * value sent to the client is the same text the inherited Excel export produces. SQL export writes
 * the stored string as a quoted literal with single quotes doubled.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import org.json.JSONObject;

public class MonthDayBox extends BaseBox {

  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MonthDayBox");
    JsonUtil.put(js, "align", "center");
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    JsonUtil.put(js, "control", "MonthDayBox");
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record record, boolean isEdit) {
    // Reusing the Excel text keeps the screen display and the exported display identical.
    JsonUtil.put(js, field.getName(), getExcelCellText(sc, field, record));
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
  }
}
