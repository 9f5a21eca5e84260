/*
 * Provides note data access entirely through EntityDaoImpl, configured with the note unit id and
 * NoteModel as the row type.
 */
package com.melrivex.quicksilver.note.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.note.NoteHome;
import com.melrivex.quicksilver.note.dao.NoteDao;
import com.melrivex.quicksilver.note.model.NoteModel;

public class NoteDaoImpl extends EntityDaoImpl<NoteModel> implements NoteDao {

  public NoteDaoImpl() {
    super(NoteHome.UNIT_ID, NoteModel.class);
  }

}
