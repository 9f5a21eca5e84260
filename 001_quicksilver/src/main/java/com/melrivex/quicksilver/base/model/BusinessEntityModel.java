/*
 * Entity model that compares and hashes by its FId value alone.
 */
package com.melrivex.quicksilver.base.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class BusinessEntityModel extends EntityModel {
  private static final long serialVersionUID = 1L;

  public BusinessEntityModel() {
    super();
  }
  
  public BusinessEntityModel(Record r) {
    super(r);
  }
  
  public BusinessEntityModel(ResultSet rs) {
    super(rs);
  }
  
  public BusinessEntityModel(JSONObject json) {
    super(json);
  }
  
  /**
   * Equal only to an object of exactly the same runtime class with an equal non-null id; with a
   * null id an instance equals nothing, not even itself, and hashCode then returns 0.
   */
  @Override
  public boolean equals(Object anotherObject){
    if(anotherObject == null || !anotherObject.getClass().equals(this.getClass())) return false;
    UUID thisId = this.getId();
    UUID anotherId = ((BusinessEntityModel)anotherObject).getId();
    return thisId != null && thisId.equals(anotherId);
  }
  
  @Override
  public int hashCode(){
    UUID thisId = this.getId();
    return thisId != null ? thisId.hashCode() : 0;
  }
  
}
