/*
 * Model for tree rows, exposing the FParentId, FIndex, FTreeLevel and FTreeSerial columns through
 * typed getters and setters.
 */
package com.melrivex.quicksilver.base.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class TreeEntityModel extends EntityModel {
  private static final long serialVersionUID = 1L;

  public TreeEntityModel() {
    super();
  }
  
  public TreeEntityModel(Record r) {
    super(r);
  }
  
  public TreeEntityModel(ResultSet rs) {
    super(rs);
  }
  
  public TreeEntityModel(JSONObject json) {
    super(json);
  }

  public UUID getParentId() {
    return getUuid("FParentId");
  }

  public void setParentId(UUID parentId) {
    put("FParentId", parentId);
  }
  
  public int getIndex() {
    return getInt("FIndex");
  }

  public void setIndex(int index) {
    put("FIndex", index);
  }
  
  public int getTreeLevel() {
    return getInt("FTreeLevel");
  }

  public void setTreeLevel(int treeLevel) {
    put("FTreeLevel", treeLevel);
  }
  
  /**
   * TreeEntityDaoImpl finds descendants by matching this value as a prefix of other rows' serials
   * and bounds depth with getTreeLevel, so changing either value changes which rows those queries
   * return.
   */
  public String getTreeSerial() {
    return getString("FTreeSerial");
  }

  public void setTreeSerial(String treeSerial) {
    put("FTreeSerial", treeSerial);
  }
  
}
