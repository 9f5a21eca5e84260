/*
 * Exposes a note's fields by column key: each getter and setter reads or writes one F-prefixed
 * column. The columns cover the owning unit and entity, the creator and last updater with their
 * times, and the name.
 */
package com.melrivex.quicksilver.note.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class NoteModel extends EntityModel {

  private static final long serialVersionUID = 1L;

  public NoteModel() {
  }

  /**
   * Builds a note from a database record, result set or JSON object; the conversion itself is left
   * to EntityModel.
   */
  public NoteModel(Record r) {
    super(r);
  }

  public NoteModel(ResultSet rs) {
    super(rs);
  }

  public NoteModel(JSONObject json) {
    super(json);
  }

  /**
   * Unit of the master entity the note is attached to; NoteActionImpl sets it for new notes, and
   * NoteServiceImpl checks privileges against it.
   */
  public UUID getUnitId() {
    return getUuid("FUnitId");
  }

  public void setUnitId(UUID unitId) {
    put("FUnitId", unitId);
  }

  public UUID getEntityId() {
    return getUuid("FEntityId");
  }

  public void setEntityId(UUID entityId) {
    put("FEntityId", entityId);
  }

  public UUID getCreateUserId() {
    return getUuid("FCreateUserId");
  }

  public void setCreateUserId(UUID createUserId) {
    put("FCreateUserId", createUserId);
  }

  public UUID getUpdateUserId() {
    return getUuid("FUpdateUserId");
  }

  public void setUpdateUserId(UUID updateUserId) {
    put("FUpdateUserId", updateUserId);
  }

  public Date getCreateTime() {
    return getDate("FCreateTime");
  }

  public void setCreateTime(Date createTime) {
    put("FCreateTime", createTime);
  }

  public Date getUpdateTime() {
    return getDate("FUpdateTime");
  }

  public void setUpdateTime(Date updateTime) {
    put("FUpdateTime", updateTime);
  }

  public String getName() {
    return getString("FName");
  }

  public void setName(String name) {
    put("FName", name);
  }

}
