/*
 * Represents a button attached to a field, with its values kept in the inherited EntityModel
 * store. Each getter reads one key, such as FFieldId or FCode, and each setter writes one. An
 * instance can be filled from a Record, a JDBC ResultSet or a JSON object through the parent
 * constructors, or built directly from a field id, code and index.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class FieldButtonModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public FieldButtonModel() {}

  public FieldButtonModel(Record r) {
    super(r);
  }

  public FieldButtonModel(ResultSet rs) {
    super(rs);
  }

  public FieldButtonModel(JSONObject json) {
    super(json);
  }

  /**
   * Sets only the field id, code and index; text, icon and event handler stay unset until their
   * setters are called.
   */
  public FieldButtonModel(UUID fieldId, String code, int index) {
    this.setFieldId(fieldId);
    this.setCode(code);
    this.setIndex(index);
  }

  public UUID getFieldId() {
    return getUuid("FFieldId");
  }

  public void setFieldId(UUID fieldId) {
    put("FFieldId", fieldId);
  }

  public String getCode() {
    return getString("FCode");
  }

  public void setCode(String code) {
    put("FCode", code);
  }

  public String getText() {
    return getString("FText");
  }

  public void setText(String text) {
    put("FText", text);
  }

  public String getIcon() {
    return getString("FIcon");
  }

  public void setIcon(String icon) {
    put("FIcon", icon);
  }

  public String getEventHandler() {
    return getString("FEventHandler");
  }

  public void setEventHandler(String eventHandler) {
    put("FEventHandler", eventHandler);
  }

  /**
   * Because this setter is private, FIndex can only be set through the three-argument constructor,
   * and the class has no getter for it.
   */
  private void setIndex(int index) {
    put("FIndex", index);
  }

}
