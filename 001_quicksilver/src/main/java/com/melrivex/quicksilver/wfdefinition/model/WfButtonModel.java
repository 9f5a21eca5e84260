/*
 * Typed view over an entity row for a workflow button. Each accessor reads or writes one column by
 * name through the EntityModel base, and the four constructors pass nothing, a Record, a ResultSet
 * or a JSON object to that base. FEntityEventCode, FSaveForm, FPageId and FScript have only
 * getters here, so their values must come through a constructor or the base class.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class WfButtonModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public WfButtonModel() {
    super();
  }

  public WfButtonModel(Record r) {
    super(r);
  }

  public WfButtonModel(ResultSet rs) {
    super(rs);
  }

  public WfButtonModel(JSONObject json) {
    super(json);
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

  public UUID getParentId() {
    return getUuid("FParentId");
  }

  public String getType() {
    return getString("FType");
  }

  public void setType(String type) {
    put("FType", type);
  }

  public String getIcon() {
    return getString("FIcon");
  }

  public void setIcon(String icon) {
    put("FIcon", icon);
  }

  public String getHandleType() {
    return getString("FHandleType");
  }

  public void setHandleType(String handleType) {
    put("FHandleType", handleType);
  }

  public String getEntityEventCode() {
    return getString("FEntityEventCode");
  }

  public boolean isSaveForm() {
    return getBoolean("FSaveForm");
  }

  public UUID getPageId() {
    return getUuid("FPageId");
  }

  public String getScript() {
    return getString("FScript");
  }

  /**
   * FNodeId and FIndex have setters but no getters in this class.
   */
  public void setNodeId(UUID nodeId) {
    put("FNodeId", nodeId);
  }

  public void setParentId(UUID parentId) {
    put("FParentId", parentId);
  }

  public void setIndex(int index) {
    put("FIndex", index);
  }

  public boolean isCommentRequired() {
    return getBoolean("FCommentRequired");
  }

  public void setCommentRequired(boolean commentRequired) {
    put("FCommentRequired", commentRequired);
  }

}
