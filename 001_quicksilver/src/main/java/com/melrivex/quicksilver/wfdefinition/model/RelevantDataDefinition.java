/*
 * Describes one relevant-data entry read from JSON: a key, a type name, an array flag and a
 * default value. The default is kept as a string whatever the type, and no method changes the
 * fields after construction.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.basic.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class RelevantDataDefinition implements Serializable {

  private static final long serialVersionUID = 1L;

  private String key;
  private String type;
  private boolean isArray;
  private String defaultValue;

  public RelevantDataDefinition(JSONObject json) {
    key = JsonUtil.getString(json, "key");
    type = JsonUtil.getString(json, "type");
    isArray = JsonUtil.getBoolean(json, "isArray");
    defaultValue = JsonUtil.getString(json, "defaultValue");
  }

  public String getKey() {
    return key;
  }

  public String getType() {
    return type;
  }

  public boolean isArray() {
    return isArray;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

}
