/*
 * Entity model that adds a reader for columns holding several UUIDs.
 */
package com.melrivex.quicksilver.base.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class EntityModel extends BaseModel {
  private static final long serialVersionUID = 1L;

  public EntityModel() {
    super();
  }
  
  public EntityModel(Record r) {
    super(r);
  }
  
  public EntityModel(ResultSet rs) {
    super(rs);
  }
  
  public EntityModel(JSONObject json) {
    super(json);
  }
  
  /**
   * Splits the stored string on "|"; when StringUtil.isEmpty holds for the value the result is an
   * empty array, and two ids joined by "|" give an array of two.
   */
  public UUID[] getUuids(String key) {
    String value = getString(key);
    return StringUtil.isEmpty(value) ?  new UUID[0] : StringUtil.splitUuid(value, "|");
  }

}
