/*
 * Enforces note access around the base entity service: adding a note needs read privilege on its
 * master entity, and editing or deleting one needs update privilege unless the caller created it.
 * Each path stamps user and time fields where needed, then calls the base method with
 * sc.notCheckAccess().
 */
package com.melrivex.quicksilver.note.service.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.note.NoteHome;
import com.melrivex.quicksilver.note.model.NoteModel;
import com.melrivex.quicksilver.note.service.NoteService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.Date;
import java.util.UUID;

public class NoteServiceImpl extends EntityServiceImpl<NoteModel> implements NoteService {

  public NoteServiceImpl() {
    super(NoteHome.UNIT_ID, NoteModel.class);
  }

  /**
   * No service-level where clause is built here; NoteActionImpl.getListWhere restricts listing by
   * the master entity's read privilege.
   */
  @Override
  public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
    return null;
  }

  @Override
  public UUID create(ServiceContext sc, NoteModel note) {
    // Read privilege, the level that also lets notes be listed, is enough to add one.
    Privilege.checkEntityPrivilege(sc, note.getUnitId(), PrivilegeTypeHome.READ, note.getEntityId());
    note.setCreateUserId(sc.getUserId());
    note.setCreateTime(new Date());
    note.setUpdateUserId(sc.getUserId());
    note.setUpdateTime(new Date());
    return super.create(sc.notCheckAccess(), note);
  }

  @Override
  public void delete(ServiceContext sc, UUID noteId) {
    DaoContext dc = sc.getDaoContext();
    NoteModel note = NoteHome.getDao().getItem(dc, noteId);
    if (!note.getCreateUserId().equals(sc.getUserId())) {
      Privilege.checkEntityPrivilege(sc, note.getUnitId(), PrivilegeTypeHome.UPDATE, note.getEntityId());
    }
    super.delete(sc.notCheckAccess(), noteId);
  }

  @Override
  public void update(ServiceContext sc, UUID noteId, NoteModel note) {
    DaoContext dc = sc.getDaoContext();
    // Privileges are checked against the stored note's unit and entity rather than those in the
    // incoming note.
    NoteModel oldNote = NoteHome.getDao().getItem(dc, noteId);
    if (!oldNote.getCreateUserId().equals(sc.getUserId())) {
      Privilege.checkEntityPrivilege(sc, oldNote.getUnitId(), PrivilegeTypeHome.UPDATE, oldNote.getEntityId());
    }
    note.setUpdateUserId(sc.getUserId());
    note.setUpdateTime(new Date());
    super.update(sc.notCheckAccess(), noteId, note);
  }

}
