/*
 * Typed view over an entity row for a line in a workflow definition, with accessors mapped to
 * columns through the EntityModel base. The "routes" JSON array is kept in FRoutes as text: the
 * JSON constructor serializes it and getRoutes parses it back. FSupportJump and FJumpResult have
 * only getters here.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfLineModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public WfLineModel() {
    super();
  }

  public WfLineModel(Record r) {
    super(r);
  }

  public WfLineModel(ResultSet rs) {
    super(rs);
  }

  public WfLineModel(JSONObject json) {
    super(json);
    // An absent entry, or one that is not an array, stores null.
    JSONArray routes = json.optJSONArray("routes");
    put("FRoutes", routes == null ? null : routes.toString());
  }

  public String getCode() {
    return getString("FCode");
  }

  public void setCode(String code) {
    put("FCode", code);
  }

  public String getName() {
    return getString("FName");
  }

  public void setName(String name) {
    put("FName", name);
  }

  public String getFrom() {
    return getString("FFrom");
  }

  public void setFrom(String from) {
    put("FFrom", from);
  }

  public String getTo() {
    return getString("FTo");
  }

  public void setTo(String to) {
    put("FTo", to);
  }

  public JSONArray getRoutes() {
    String routes = getString("FRoutes");
    // Unlike the recipients in WfEventModel, an empty column yields null here, so callers must
    // check for null.
    return StringUtil.isEmpty(routes) ? null : (JSONArray) JsonUtil.parse(routes);
  }

  /**
   * Takes text, not a JSONArray, and stores it as given. getRoutes casts the parsed result to
   * JSONArray, so the text must hold a JSON array.
   */
  public void setRoutes(String routes) {
    put("FRoutes", routes);
  }

  public boolean isDefault() {
    return getBoolean("FDefault");
  }

  public void setDefault(boolean isDefault) {
    put("FDefault", isDefault);
  }

  public String getConditionType() {
    return getString("FConditionType");
  }

  public void setConditionType(String conditionType) {
    put("FConditionType", conditionType);
  }

  public String getCondition() {
    return getString("FCondition");
  }

  public void setCondition(String condition) {
    put("FCondition", condition);
  }

  public void setVersionId(UUID versionId) {
    put("FVersionId", versionId);
  }

  public boolean supportJump() {
    return getBoolean("FSupportJump");
  }

  public String getJumpResult() {
    return getString("FJumpResult");
  }
}
