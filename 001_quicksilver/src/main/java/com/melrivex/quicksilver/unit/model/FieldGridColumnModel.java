/*
 * Read-only view of a grid column definition: key, title, type and controls. Each is read as a
 * string from the FKey, FTitle, FType and FControls entries loaded by one of the inherited
 * constructors.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class FieldGridColumnModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public FieldGridColumnModel() {}

  public FieldGridColumnModel(Record r) {
    super(r);
  }

  public FieldGridColumnModel(ResultSet rs) {
    super(rs);
  }

  public FieldGridColumnModel(JSONObject json) {
    super(json);
  }

  public String getKey() {
    return getString("FKey");
  }

  public String getTitle() {
    return getString("FTitle");
  }

  /**
   * Returns the raw FType string; nothing in this class looks it up in FieldType.
   */
  public String getType() {
    return getString("FType");
  }

  public String getControls() {
    return getString("FControls");
  }

}
