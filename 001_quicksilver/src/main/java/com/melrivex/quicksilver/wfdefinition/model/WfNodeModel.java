/*
 * Typed view over an entity row for a workflow node, with each accessor reading or writing one
 * named column through the EntityModel base. The participant setting is the one structured value.
 * The JSON constructor stores the "participant" object in FParticipant as text, getParticipantJson
 * parses it back, and getParticipantDefinition turns it into a ParticipantDefinition. Other
 * accessors cover joining, auto completion, the page URL, X and Y coordinates and deputing, and
 * isEnd reports whether the node type is End.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class WfNodeModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public WfNodeModel() {
    super();
  }

  public WfNodeModel(Record r) {
    super(r);
  }

  public WfNodeModel(ResultSet rs) {
    super(rs);
  }

  public WfNodeModel(JSONObject json) {
    super(json);
    JSONObject participant = json.optJSONObject("participant");
    // optJSONObject gives null for an absent entry or one that is not an object, so the column is
    // then set to null.
    put("FParticipant", participant == null ? null : participant.toString());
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

  public String getType() {
    return getString("FType");
  }

  public void setType(String type) {
    put("FType", type);
  }

  public String getJoinMode() {
    return getString("FJoinMode");
  }

  public void setJoinMode(String joinMode) {
    put("FJoinMode", joinMode);
  }

  public String getJoinConditionType() {
    return getString("FJoinConditionType");
  }

  public String getJoinCondition() {
    return getString("FJoinCondition");
  }

  public boolean isMultiWorkItem() {
    return getBoolean("FMultiWorkItem");
  }

  public String getExpectedResult() {
    return getString("FExpectedResult");
  }

  public boolean isAutoFinish() {
    return getBoolean("FAutoFinish");
  }

  public String getAutoCompleteMode() {
    return getString("FAutoCompleteMode");
  }

  public void setAutoCompleteMode(String autoCompleteMode) {
    put("FAutoCompleteMode", autoCompleteMode);
  }

  public int getAutoCompleteTimeLength() {
    return getInt("FAutoCompleteTimeLength");
  }

  public String getAutoCompleteTimeType() {
    return getString("FAutoCompleteTimeType");
  }

  public String getAutoCompleteResult() {
    return getString("FAutoCompleteResult");
  }

  public boolean isInstant() {
    return getBoolean("FInstant");
  }

  public String getUrlType() {
    return getString("FUrlType");
  }

  public void setUrlType(String urlType) {
    put("FUrlType", urlType);
  }

  public String getUrl() {
    return getString("FUrl");
  }

  public String getPageLoadHandler() {
    return getString("FPageLoadHandler");
  }

  public boolean supportClone() {
    return getBoolean("FSupportClone");
  }

  public boolean supportTransfer() {
    return getBoolean("FSupportTransfer");
  }

  public JSONObject getParticipantJson() {
    String participant = getString("FParticipant");
    // Empty or missing text yields null, and getParticipantDefinition passes that null on instead
    // of building an empty definition.
    return StringUtil.isEmpty(participant) ? null : (JSONObject) JsonUtil.parse(participant);
  }

  public ParticipantDefinition getParticipantDefinition() {
    JSONObject json = getParticipantJson();
    // A new ParticipantDefinition is parsed on every call, and the model does not keep it.
    return json == null ? null : new ParticipantDefinition(json);
  }

  public void setParticipant(String participant) {
    // Stores raw text. getParticipantJson casts the parse result to JSONObject, so the text must
    // hold a JSON object.
    put("FParticipant", participant);
  }

  public int getX() {
    return getInt("FX");
  }

  public void setX(int x) {
    put("FX", x);
  }

  public int getY() {
    return getInt("FY");
  }

  public void setY(int y) {
    put("FY", y);
  }

  public UUID getVersionId() {
    return getUuid("FVersionId");
  }

  public void setVersionId(UUID versionId) {
    put("FVersionId", versionId);
  }

  public String getDeputeMode() {
    return getString("FDeputeMode");
  }

  public void setDeputeMode(String deputeMode) {
    put("FDeputeMode", deputeMode);
  }

  public int getDeputeHours() {
    return getInt("FDeputeHours");
  }

  public void setDeputeHours(int deputeHours) {
    put("FDeputeHours", deputeHours);
  }

  public boolean isEnd() {
    // Putting the literal first keeps this false, rather than throwing, when FType is unset.
    return "End".equals(getType());
  }

}
