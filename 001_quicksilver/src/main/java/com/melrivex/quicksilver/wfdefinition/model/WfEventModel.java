/*
 * Typed view over an entity row for a workflow event, with accessors mapped to columns through the
 * EntityModel base. The JSON constructor also copies the "recipients" array into the
 * FNoticeRecipients column as JSON text, and getNoticeRecipientsJson parses that text back.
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

public class WfEventModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public WfEventModel() {
    super();
  }

  public WfEventModel(Record r) {
    super(r);
  }

  public WfEventModel(ResultSet rs) {
    super(rs);
  }

  public WfEventModel(JSONObject json) {
    super(json);
    // optJSONArray yields null when the key is absent or does not hold an array, and the column is
    // then set to null.
    JSONArray recipients = json.optJSONArray("recipients");
    put("FNoticeRecipients", recipients == null ? null : recipients.toString());
  }

  public String getOccasion() {
    return getString("FOccasion");
  }

  public void setOccasion(String occasion) {
    put("FOccasion", occasion);
  }

  public String getHandleType() {
    return getString("FHandleType");
  }

  public void setHandleType(String handleType) {
    put("FHandleType", handleType);
  }

  public String getContent() {
    return getString("FContent");
  }

  public void setContent(String content) {
    put("FContent", content);
  }

  public String getEntityEventCode() {
    return getString("FEntityEventCode");
  }

  public UUID getNoticeId() {
    return getUuid("FNoticeId");
  }

  public JSONArray getNoticeRecipientsJson() {
    String recipients = getString("FNoticeRecipients");
    // An empty or missing column gives a new empty JSONArray instead of null, so callers can
    // iterate without a null check.
    return StringUtil.isEmpty(recipients) ? new JSONArray() : (JSONArray) JsonUtil.parse(recipients);
  }

  public void setVersionId(UUID versionId) {
    put("FVersionId", versionId);
  }

  public void setNodeId(UUID nodeId) {
    put("FNodeId", nodeId);
  }

  public boolean isJavaClass() {
    // Putting the literal first gives false, not a NullPointerException, when no handle type is
    // set.
    return "JavaClass".equals(this.getHandleType());
  }

  public void setIndex(int index) {
    put("FIndex", index);
  }

}
