/*
 * One entry of a List participant: a type string paired with a UUID, both read from the given JSON
 * object and fixed at construction because there are no setters.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.basic.util.JsonUtil;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class ParticipantItemDefinition implements Serializable {

  private static final long serialVersionUID = 1L;

  private String type;
  private UUID value;

  public ParticipantItemDefinition(JSONObject json) {
    type = JsonUtil.getString(json, "type");
    value = JsonUtil.getUuid(json, "value");
  }

  public String getType() {
    return type;
  }

  public UUID getValue() {
    return value;
  }

}
