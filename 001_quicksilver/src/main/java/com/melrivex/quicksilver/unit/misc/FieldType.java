/*
 * Maps each field type string to how it is stored in the database: a JDBC type code, a cast code,
 * an SQL column type name, and whether the type is in the string set and the quoted set. Five
 * static tables are filled once when the class loads, and after that the shown code only reads
 * them. Every public method looks up either field.getType() or a raw type string by exact key.
 * toSqlTypeName combines the name table with the field's size or relation capacity to build a
 * column type. Types with no entry, such as LIST, BUTTON and LABEL, make the int and name lookups
 * throw NullPointerException.
 */
package com.melrivex.quicksilver.unit.misc;

import com.melrivex.quicksilver.unit.model.FieldModel;

import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All behaviour is static, and the keys of every table below are the type string constants
 * declared in this class.
 */
public class FieldType {

  /**
   * Type strings are matched by exact, case-sensitive HashMap and HashSet lookup, so a value from
   * field.getType() must equal one of these constants character for character.
   */
  public static final String INPUTBOX_TEXT = "InputBox-Text";

  public static final String INPUTBOX_PASSWORD = "InputBox-Password";

  public static final String INPUTBOX_INTEGER = "InputBox-Integer";

  public static final String INPUTBOX_BIGINT = "InputBox-BigInt";

  public static final String INPUTBOX_DOUBLE = "InputBox-Double";

  public static final String INPUTBOX_PERCENT = "InputBox-Percent";

  public static final String INPUTBOX_EMAIL = "InputBox-Email";

  public static final String INPUTBOX_PHONE = "InputBox-Phone";

  public static final String INPUTBOX_ADDRESS = "InputBox-Address";

  public static final String INPUTBOX_URL = "InputBox-Url";

  public static final String INPUTBOX_KEY = "InputBox-Key";

  public static final String INPUTBOX_UUID = "InputBox-Uuid";

  public static final String TEXTBOX = "TextBox";

  public static final String HTMLBOX = "HtmlBox";

  public static final String CHECKBOX = "CheckBox";

  public static final String MULTICHECKBOX = "MultiCheckBox";

  public static final String MULTICHECKCOMBOBOX = "MultiCheckComboBox";

  public static final String RADIOBOX = "RadioBox";

  public static final String COMBOBOX_INPUTABLE = "ComboBox-Inputable";

  public static final String COMBOBOX_SELECTONLY = "ComboBox-SelectOnly";

  public static final String DATEBOX_DATE = "DateBox-Date";

  public static final String DATEBOX_DATETIME = "DateBox-DateTime";

  public static final String DATEBOX_MONTHDAY = "DateBox-MonthDay";

  public static final String ENTITYBOX = "EntityBox";

  public static final String MULTIENTITYBOX = "MultiEntityBox";

  public static final String PICTUREBOX = "PictureBox";

  public static final String GRID = "Grid";

  public static final String LIST = "List";

  public static final String BUTTON = "Button";

  public static final String LABEL = "Label";

  /**
   * Public size constant of 100 for multi-check box table values; the varchar length built in
   * toSqlTypeName comes from the field, not from this constant.
   */
  public static final int MULTICHECKBOX_TABLE_VALUE_SIZE = 100;

  /**
   * Maps a field type to a java.sql.Types code and is read by both toSqlType overloads.
   */
  private static Map<String, Integer> sqlTypeMap = new HashMap<String, Integer>();

  /**
   * Maps a field type to an integer cast code read by toCastType; the codes are used as given and
   * have no named constants here.
   */
  private static Map<String, Integer> castTypeMap = new HashMap<String, Integer>();

  /**
   * Maps a field type to its base SQL type name; entries equal to varchar get a length appended in
   * toSqlTypeName.
   */
  private static Map<String, String> typeNameMap = new HashMap<String, String>();

  /**
   * Types treated as character data: the varchar-backed inputs, text and HTML boxes, choice boxes
   * and Grid. DATEBOX_MONTHDAY and MULTIENTITYBOX are left out even though both map to varchar.
   */
  private static Set<String> charTypes = new HashSet<String>();

  /**
   * Types whose values take quotes: every char type plus the key, UUID, date, entity and picture
   * types. Numeric types and CHECKBOX are absent.
   */
  private static Set<String> quoteTypes = new HashSet<String>();

  static {
    // LIST, BUTTON and LABEL get no entry in this table or in the next two.
    sqlTypeMap.put(INPUTBOX_TEXT, Types.VARCHAR);
    sqlTypeMap.put(INPUTBOX_PASSWORD, Types.VARCHAR);
    sqlTypeMap.put(INPUTBOX_INTEGER, Types.INTEGER);
    sqlTypeMap.put(INPUTBOX_BIGINT, Types.BIGINT);
    sqlTypeMap.put(INPUTBOX_DOUBLE, Types.DOUBLE);
    sqlTypeMap.put(INPUTBOX_PERCENT, Types.DOUBLE);
    // KEY, UUID, ENTITYBOX and PICTUREBOX all share the code 1048576, matching the uuid name they
    // share in typeNameMap.
    sqlTypeMap.put(INPUTBOX_KEY, 1048576);
    sqlTypeMap.put(INPUTBOX_UUID, 1048576);
    sqlTypeMap.put(INPUTBOX_EMAIL, Types.VARCHAR);
    sqlTypeMap.put(INPUTBOX_PHONE, Types.VARCHAR);
    sqlTypeMap.put(INPUTBOX_ADDRESS, Types.VARCHAR);
    sqlTypeMap.put(INPUTBOX_URL, Types.VARCHAR);
    sqlTypeMap.put(TEXTBOX, Types.VARCHAR);
    sqlTypeMap.put(HTMLBOX, Types.VARCHAR);
    sqlTypeMap.put(CHECKBOX, Types.BOOLEAN);
    sqlTypeMap.put(RADIOBOX, Types.VARCHAR);
    sqlTypeMap.put(MULTICHECKBOX, Types.VARCHAR);
    sqlTypeMap.put(MULTICHECKCOMBOBOX, Types.VARCHAR);
    sqlTypeMap.put(COMBOBOX_INPUTABLE, Types.VARCHAR);
    sqlTypeMap.put(COMBOBOX_SELECTONLY, Types.VARCHAR);
    sqlTypeMap.put(DATEBOX_DATE, Types.DATE);
    sqlTypeMap.put(DATEBOX_DATETIME, Types.TIMESTAMP);
    sqlTypeMap.put(DATEBOX_MONTHDAY, Types.VARCHAR);
    sqlTypeMap.put(ENTITYBOX, 1048576);
    sqlTypeMap.put(MULTIENTITYBOX, Types.VARCHAR);
    sqlTypeMap.put(PICTUREBOX, 1048576);
    sqlTypeMap.put(GRID, Types.VARCHAR);
  }

  static {
    // DATE and DATETIME share one cast code here although their SQL types differ.
    castTypeMap.put(INPUTBOX_TEXT, 6);
    castTypeMap.put(INPUTBOX_PASSWORD, 6);
    castTypeMap.put(INPUTBOX_INTEGER, 4);
    castTypeMap.put(INPUTBOX_BIGINT, 5);
    castTypeMap.put(INPUTBOX_DOUBLE, 3);
    castTypeMap.put(INPUTBOX_PERCENT, 3);
    castTypeMap.put(INPUTBOX_KEY, 8);
    castTypeMap.put(INPUTBOX_UUID, 8);
    castTypeMap.put(INPUTBOX_EMAIL, 6);
    castTypeMap.put(INPUTBOX_PHONE, 6);
    castTypeMap.put(INPUTBOX_ADDRESS, 6);
    castTypeMap.put(INPUTBOX_URL, 6);
    castTypeMap.put(TEXTBOX, 6);
    castTypeMap.put(HTMLBOX, 6);
    castTypeMap.put(CHECKBOX, 1);
    castTypeMap.put(RADIOBOX, 6);
    castTypeMap.put(MULTICHECKBOX, 6);
    castTypeMap.put(MULTICHECKCOMBOBOX, 6);
    castTypeMap.put(COMBOBOX_INPUTABLE, 6);
    castTypeMap.put(COMBOBOX_SELECTONLY, 6);
    castTypeMap.put(DATEBOX_DATE, 2);
    castTypeMap.put(DATEBOX_DATETIME, 2);
    castTypeMap.put(DATEBOX_MONTHDAY, 6);
    castTypeMap.put(ENTITYBOX, 8);
    castTypeMap.put(MULTIENTITYBOX, 6);
    castTypeMap.put(PICTUREBOX, 8);
    castTypeMap.put(GRID, 6);
  }

  static {
    typeNameMap.put(INPUTBOX_TEXT, "varchar");
    typeNameMap.put(INPUTBOX_PASSWORD, "varchar");
    typeNameMap.put(INPUTBOX_INTEGER, "int");
    typeNameMap.put(INPUTBOX_BIGINT, "bigint");
    typeNameMap.put(INPUTBOX_DOUBLE, "double");
    typeNameMap.put(INPUTBOX_PERCENT, "double");
    typeNameMap.put(INPUTBOX_EMAIL, "varchar");
    typeNameMap.put(INPUTBOX_PHONE, "varchar");
    typeNameMap.put(INPUTBOX_ADDRESS, "varchar");
    typeNameMap.put(INPUTBOX_URL, "varchar");
    typeNameMap.put(INPUTBOX_KEY, "uuid");
    typeNameMap.put(INPUTBOX_UUID, "uuid");
    typeNameMap.put(TEXTBOX, "varchar");
    typeNameMap.put(HTMLBOX, "varchar");
    typeNameMap.put(CHECKBOX, "bit");
    typeNameMap.put(RADIOBOX, "varchar");
    typeNameMap.put(MULTICHECKBOX, "varchar");
    typeNameMap.put(MULTICHECKCOMBOBOX, "varchar");
    typeNameMap.put(COMBOBOX_INPUTABLE, "varchar");
    typeNameMap.put(COMBOBOX_SELECTONLY, "varchar");
    typeNameMap.put(DATEBOX_DATE, "date");
    typeNameMap.put(DATEBOX_DATETIME, "timestamp");
    typeNameMap.put(DATEBOX_MONTHDAY, "varchar");
    typeNameMap.put(ENTITYBOX, "uuid");
    typeNameMap.put(MULTIENTITYBOX, "varchar");
    typeNameMap.put(PICTUREBOX, "uuid");
    typeNameMap.put(GRID, "varchar");
  }

  static {
    charTypes.add(INPUTBOX_TEXT);
    charTypes.add(INPUTBOX_PASSWORD);
    charTypes.add(INPUTBOX_EMAIL);
    charTypes.add(INPUTBOX_PHONE);
    charTypes.add(INPUTBOX_ADDRESS);
    charTypes.add(INPUTBOX_URL);
    charTypes.add(TEXTBOX);
    charTypes.add(HTMLBOX);
    charTypes.add(RADIOBOX);
    charTypes.add(MULTICHECKBOX);
    charTypes.add(MULTICHECKCOMBOBOX);
    charTypes.add(COMBOBOX_INPUTABLE);
    charTypes.add(COMBOBOX_SELECTONLY);
    charTypes.add(GRID);
  }

  static {
    quoteTypes.add(INPUTBOX_TEXT);
    quoteTypes.add(INPUTBOX_PASSWORD);
    quoteTypes.add(INPUTBOX_EMAIL);
    quoteTypes.add(INPUTBOX_PHONE);
    quoteTypes.add(INPUTBOX_ADDRESS);
    quoteTypes.add(INPUTBOX_URL);
    quoteTypes.add(INPUTBOX_KEY);
    quoteTypes.add(INPUTBOX_UUID);
    quoteTypes.add(TEXTBOX);
    quoteTypes.add(HTMLBOX);
    quoteTypes.add(RADIOBOX);
    quoteTypes.add(MULTICHECKBOX);
    quoteTypes.add(MULTICHECKCOMBOBOX);
    quoteTypes.add(COMBOBOX_INPUTABLE);
    quoteTypes.add(COMBOBOX_SELECTONLY);
    quoteTypes.add(DATEBOX_DATE);
    quoteTypes.add(DATEBOX_DATETIME);
    quoteTypes.add(DATEBOX_MONTHDAY);
    quoteTypes.add(ENTITYBOX);
    quoteTypes.add(MULTIENTITYBOX);
    quoteTypes.add(PICTUREBOX);
    quoteTypes.add(GRID);
  }

  public FieldType() {}

  /**
   * 把字段类型转换为该字段类型的 SQL 数据类型
   *
   * @param field 字段
   * @return 对应的 SQL 数据类型
   */
  public static int toSqlType(FieldModel field) {
    // The map value is unboxed to int, so an unmapped type or a null field throws
    // NullPointerException.
    return sqlTypeMap.get(field.getType());
  }

  public static int toSqlType(String fieldType) {
    // Does the same lookup by raw string; a null or unknown string also throws when unboxed.
    return sqlTypeMap.get(fieldType);
  }

  /**
   * 把字段类型转换为该字段类型的转换函数类型
   *
   * @param field 字段
   * @return 对应的转换函数类型
   */
  public static int toCastType(FieldModel field) {
    // Returns the cast code by unboxing; unmapped types throw just as in toSqlType.
    return castTypeMap.get(field.getType());
  }

  public static int toCastType(String fieldType) {
    return castTypeMap.get(fieldType);
  }

  /**
   * 把字段类型转换为该字段类型的 SQL 类型名称
   *
   * @param field 字段
   * @return 对应的 SQL 类型名称
   */
  public static String toSqlTypeName(FieldModel field) {
    // Multi-entity values are sized by how many related ids fit, not by the field size: a capacity
    // of 3 gives 3 * 37 - 1 = 110, so varchar(110).
    if (field.isMultiEntityBox()) {
      // 每个 UUID 占 36 个字符，加 1 个分隔符
      return "varchar(" + (field.getRelationCapacity() * 37 - 1) + ")";
    }
    // An unmapped type yields null here, and the equals call below then throws.
    String typeName = typeNameMap.get(field.getType());
    // Only varchar takes a length, so a text input of size 50 becomes varchar(50); int, date, uuid
    // and the other names are returned bare.
    if (typeName.equals("varchar")) {
      typeName += "(" + field.getSize() + ")";
    }
    return typeName;
  }

  /**
   * 检查该字段是否是一个字符串字段
   */
  public static boolean isChar(FieldModel field) {
    // A null type gives false, since a HashSet lookup accepts null.
    return charTypes.contains(field.getType());
  }

  /**
   * 检查该字段是否需要引号
   */
  public static boolean hasQuote(FieldModel field) {
    // Unlike isChar, this is also true for date, key, UUID and entity types, so a value can need
    // quotes without being character data.
    return quoteTypes.contains(field.getType());
  }

}
