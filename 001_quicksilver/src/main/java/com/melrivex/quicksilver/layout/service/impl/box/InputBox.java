/*
 * Maps the typed input-box field kinds (integer, big integer, double, percent, text-like, key or
 * UUID) onto list and form JSON, row data, Excel cells and SQL literals. Static lookup tables
 * built once classify each type. typeMap gives the client type name, numberTypes selects right
 * alignment and numeric formatting, floatTypes adds a scale and stringTypes adds a maximum length.
 * Excel text caches a per-field format on the FieldModel, and SQL export caches one DecimalFormat
 * per scale in a shared map.
 */
package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;

public class InputBox extends BaseBox {

  /**
   * Types absent from this map, such as InputBox-Key and InputBox-Uuid, make typeMap.get return
   * null for the "type" entry.
   */
  private final static Map<String, String> typeMap = new HashMap<>();
  private final static Set<String> stringTypes = new HashSet<>();
  private final static Set<String> numberTypes = new HashSet<>();
  private final static Set<String> floatTypes = new HashSet<>();
  /**
   * Shared across threads and keyed by scale. Every access sits in a synchronized block on this
   * map, because neither HashMap nor DecimalFormat is synchronized.
   */
  private final static Map<Integer, DecimalFormat> formats = new HashMap<>();

  static {
    typeMap.put("InputBox-BigInt", "bigint");
    typeMap.put("InputBox-Integer", "int");
    typeMap.put("InputBox-Double", "double");
    typeMap.put("InputBox-Percent", "percent");
    typeMap.put("InputBox-Email", "email");
    typeMap.put("InputBox-Phone", "phone");
    typeMap.put("InputBox-Text", "string");
    typeMap.put("InputBox-Address", "string");
    typeMap.put("InputBox-Password", "password");
    typeMap.put("InputBox-Url", "url");

    stringTypes.add("InputBox-Text");
    stringTypes.add("InputBox-Url");
    stringTypes.add("InputBox-Email");
    stringTypes.add("InputBox-Phone");
    stringTypes.add("InputBox-Address");
    stringTypes.add("InputBox-Password");

    numberTypes.add("InputBox-Integer");
    numberTypes.add("InputBox-BigInt");
    numberTypes.add("InputBox-Double");
    numberTypes.add("InputBox-Percent");

    floatTypes.add("InputBox-Double");
    floatTypes.add("InputBox-Percent");
  }

  @Override
  public void fillListTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    String type = field.getType();
    JsonUtil.put(js, "control", "InputBox");
    JsonUtil.put(js, "type", typeMap.get(type));
    // Numeric columns are right-aligned, and only the float types also carry the scale for decimal
    // display.
    if (InputBox.numberTypes.contains(type)) {
      JsonUtil.put(js, "align", "right");
      if (InputBox.floatTypes.contains(type)) {
        JsonUtil.put(js, "scale", field.getScale());
      }
    }
  }

  @Override
  public void fillFormTitleJson(ServiceContext sc, JSONObject js, FieldModel field) {
    String type = field.getType();
    JsonUtil.put(js, "control", "InputBox");
    JsonUtil.put(js, "type", typeMap.get(type));
    // Float types get a scale and text-like types get a maximum length; integer types and unlisted
    // types get neither.
    if (InputBox.floatTypes.contains(type)) {
      JsonUtil.put(js, "scale", field.getScale());
    } else if (InputBox.stringTypes.contains(type)) {
      JsonUtil.put(js, "maxLength", field.getSize());
    }
  }

  @Override
  public void fillDataJson(ServiceContext sc, JSONObject js, FieldModel field, Record r, boolean isEdit) {
    String type = field.getType();
    String fieldName = field.getName();

    // Each branch reads the column with the matching typed getter, so the JSON carries a number or
    // UUID instead of text for those types. Every other type is sent as a string.
    if (type.equals("InputBox-Integer")) {
      JsonUtil.put(js, fieldName, r.getInt(fieldName));
    } else if (type.equals("InputBox-BigInt")) {
      JsonUtil.put(js, fieldName, r.getLong(fieldName));
    } else if (type.equals("InputBox-Double") || type.equals("InputBox-Percent")) {
      JsonUtil.put(js, fieldName, r.getDouble(fieldName));
    } else if (type.equals("InputBox-Key") || type.equals("InputBox-Uuid")) {
      JsonUtil.put(js, fieldName, r.getUuid(fieldName));
    } else {
      JsonUtil.put(js, fieldName, r.getString(fieldName));
    }
  }

  @Override
  protected short getExcelCellAlignment(FieldModel field) {
    String align = field.getListAlign();
    // Numeric types default to right alignment only when no explicit list alignment is set
    // ("default" or empty); otherwise the base class decides.
    if ("default".equals(align) || StringUtil.isEmpty(align)) {
      if (InputBox.numberTypes.contains(field.getType())) {
        return CellStyle.ALIGN_RIGHT;
      }
    }
    return super.getExcelCellAlignment(field);
  }

  @Override
  public CellStyle getExcelCellStyle(ServiceContext sc, FieldModel field, Workbook wb) {
    CellStyle style = super.getExcelCellStyle(sc, field, wb);
    String type = field.getType();
    if (InputBox.numberTypes.contains(type)) {
      int scale = field.getScale();
      // For example, scale 2 gives "#,##0.00", and a percent field appends "%" to make
      // "#,##0.00%".
      String formatText = (scale == 0) ? "#,##0" : "#,##0." + StringUtil.repeat("0", scale);
      if ("InputBox-Percent".equals(type)) {
        formatText += "%";
      }
      style.setDataFormat(wb.createDataFormat().getFormat(formatText));
    }
    return style;
  }

  @Override
  public String getExcelCellText(ServiceContext sc, FieldModel field, Record record) {
    String fieldName = field.getName();
    if (!InputBox.numberTypes.contains(field.getType())) {
      return record.getString(fieldName);
    }

    String type = field.getType();
    // The looked-up format is stored on the field even when it is null. containsKey is then true,
    // so later rows skip the DAO lookup.
    if (!field.containsKey("format")) {
      DaoContext dc = sc.getDaoContext();
      UUID fieldId = field.getId();
      String format = (fieldId == null) ? null : FieldHome.getDao().getPropertyValue(dc, fieldId, "format");
      if (!StringUtil.isEmpty(format)) {
        // The stored property is parsed as JSON, and its string form is used as the DecimalFormat
        // pattern.
        format = JsonUtil.parse(format).toString();
      }
      field.put("format", format);
    }
    String formatText = field.getString("format");
    DecimalFormat format = StringUtil.isEmpty(formatText) ? null : new DecimalFormat(formatText);

    // Integer types format the long value with grouping, so 1234567 becomes "1,234,567" unless a
    // configured pattern exists.
    if (!type.equals("InputBox-Double") && !type.equals("InputBox-Percent")) {
      if (format == null) {
        format = new DecimalFormat("#,##0");
      }
      return format.format(record.getLong(fieldName));
    } else {
      // Without a configured pattern, the field scale decides the number of decimals: scale 2
      // formats 1234.5 as "1,234.50". Percent text then gets a trailing "%" and the value itself
      // is not scaled.
      if (format == null) {
        int scale = field.getScale();
        format = new DecimalFormat((scale <= 0) ? "#,##0" : ("#,##0." + StringUtil.repeat('0', scale)));
      }
      String text = format.format(record.getDouble(fieldName));
      return type.equals("InputBox-Percent") ? (text + "%") : text;
    }
  }


  @Override
  public int getExcelCellType(ServiceContext sc, FieldModel field) {
    // 0 = numeric cell, 1 = string cell
    return InputBox.numberTypes.contains(field.getType()) ? 0 : 1;
  }

  @Override
  public String getSqlExportTextForNotNullValue(ServiceContext sc, FieldModel field, Record record) {
    String fieldName = field.getName();
    String type = field.getType();
    // Key and UUID values are quoted, while integers are emitted unquoted as longs.
    if (type.equals("InputBox-Key") || type.equals("InputBox-Uuid")) {
      return "'" + record.getUuid(fieldName) + "'";
    }
    if (type.equals("InputBox-Integer") || type.equals("InputBox-BigInt")) {
      return record.getLong(fieldName) + "";
    }
    if (type.equals("InputBox-Double") || type.equals("InputBox-Percent")) {
      int scale = field.getScale();
      synchronized (formats) {
      if (!formats.containsKey(scale)) {
        // These patterns have no grouping separator, so scale 3 formats 1234.5 as "1234.500"
        // rather than "1,234.500".
        String pattern = (scale <= 0) ? "0" : ("0." + StringUtil.repeat('0', scale));
        formats.put(scale, new DecimalFormat(pattern));
      }
      // The format call stays inside the lock because each scale shares a single DecimalFormat
      // instance.
      return formats.get(scale).format(record.getDouble(fieldName));
      }
    }
    // Every remaining type, including the text-like ones, becomes a quoted literal with its single
    // quotes doubled.
    return "'" + StringUtil.replace(record.getString(field.getName()), "'", "''") + "'";
  }
}
