/*
 * Holds the linkage rules of a field, all read-only: which field they belong to, the linked field
 * name, and string expressions for value, null, visibility, status, required and title. Values
 * come from a Record, a ResultSet or JSON through the parent constructors. isServerValueExpression
 * classifies the value expression by its type string.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class FieldLinkageModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public FieldLinkageModel() {}

  public FieldLinkageModel(Record r) {
    super(r);
  }

  public FieldLinkageModel(ResultSet rs) {
    super(rs);
  }

  public FieldLinkageModel(JSONObject json) {
    super(json);
  }

  public UUID getFieldId() {
    return getUuid("FFieldId");
  }

  public String getLinkFieldName() {
    return getString("FLinkFieldName");
  }

  public String getValueExpression() {
    return getString("FValueExpression");
  }

  public String getValueExpressionType() {
    return getString("FValueExpressionType");
  }

  public String getNullExpression() {
    return getString("FNullExpression");
  }

  public String getVisibleExpression() {
    return getString("FVisibleExpression");
  }

  public String getStatusExpression() {
    return getString("FStatusExpression");
  }

  public String getRequireExpression() {
    return getString("FRequireExpression");
  }

  public String getTitleExpression() {
    return getString("FTitleExpression");
  }

  /**
   * True only when the type string is exactly EntityField or Sql, case-sensitive. A null or any
   * other type gives false, and because equals is called on the literals, a missing type cannot
   * throw.
   */
  public boolean isServerValueExpression() {
    String type = this.getValueExpressionType();
    return "EntityField".equals(type) || "Sql".equals(type);
  }

}
