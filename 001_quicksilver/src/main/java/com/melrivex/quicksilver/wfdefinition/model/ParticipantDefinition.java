/*
 * Holds a node's participant setting parsed from JSON: the "source" string decides which single
 * field receives the "value" entry, and every other field stays null.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.basic.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ParticipantDefinition implements Serializable {

  private static final long serialVersionUID = 1L;

  private String source;
  private ParticipantItemDefinition[] listItems;
  private String nodeCode;
  private String field;
  private String relevantData;
  private String javaClass;
  private String sql;

  public ParticipantDefinition(JSONObject json) {
    // Example: {"source":"Sql","value":"..."} fills only sql. A source other than the six handled
    // below leaves every field except source null.
    source = JsonUtil.getString(json, "source");
    if (source.equals("List")) {
      // For List, the value is an array of objects, and each one becomes a
      // ParticipantItemDefinition.
      listItems = JsonUtil.getObjectArray(json, "value", ParticipantItemDefinition.class);
    } else if (source.equals("Executor")) {
      // The Executor source stores its value in nodeCode.
      nodeCode = JsonUtil.getString(json, "value");
    } else if (source.equals("Field")) {
      field = JsonUtil.getString(json, "value");
    } else if (source.equals("RelevantData")) {
      relevantData = JsonUtil.getString(json, "value");
    } else if (source.equals("JavaClass")) {
      javaClass = JsonUtil.getString(json, "value");
    } else if (source.equals("Sql")) {
      sql = JsonUtil.getString(json, "value");
    }
  }

  public String getSource() {
    return source;
  }

  public ParticipantItemDefinition[] getListItems() {
    return listItems;
  }

  public String getNodeCode() {
    return nodeCode;
  }

  public String getField() {
    return field;
  }

  public String getRelevantData() {
    return relevantData;
  }

  public String getJavaClass() {
    return javaClass;
  }

  public String getSql() {
    return sql;
  }

}
