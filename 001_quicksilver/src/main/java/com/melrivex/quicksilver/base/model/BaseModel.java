/*
 * Typed accessors over a Record for the FId and FEditId columns, read as UUIDs and written back
 * with put; each constructor passes its source to the matching Record constructor.
 */
package com.melrivex.quicksilver.base.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class BaseModel extends Record {
  private static final long serialVersionUID = 1L;

  public BaseModel() {
    super();
  }
  
  public BaseModel(Record r) {
    super(r);
  }
  
  public BaseModel(ResultSet rs) {
    super(rs);
  }
  
  public BaseModel(JSONObject json) {
    super(json);
  }
  
  public UUID getId() {
    return getUuid("FId");
  }
  
  public void setId(UUID id) {
    put("FId", id);
  }
  
  public UUID getEditId() {
    return getUuid("FEditId");
  }
  
  public void setEditId(UUID editId) {
    put("FEditId", editId);
  }

}
