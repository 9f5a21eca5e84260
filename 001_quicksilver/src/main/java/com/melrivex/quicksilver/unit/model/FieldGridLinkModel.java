/*
 * Read-only view of a grid link with an index, an event and a name, each read as a string from
 * entries loaded by the inherited Record, ResultSet or JSON constructors.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class FieldGridLinkModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public FieldGridLinkModel() {}

  public FieldGridLinkModel(Record r) {
    super(r);
  }

  public FieldGridLinkModel(ResultSet rs) {
    super(rs);
  }

  public FieldGridLinkModel(JSONObject json) {
    super(json);
  }

  /**
   * Returns FIndex as a String, whereas FieldButtonModel writes its index as an int.
   */
  public String getIndex() {
    return getString("FIndex");
  }

  public String getEvent() {
    return getString("FEvent");
  }

  public String getName() {
    return getString("FName");
  }

}
