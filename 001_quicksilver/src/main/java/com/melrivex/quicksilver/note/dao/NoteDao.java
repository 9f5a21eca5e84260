/*
 * Declares the data access contract for notes, adding no members.
 */
package com.melrivex.quicksilver.note.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.note.model.NoteModel;

public interface NoteDao extends EntityDao<NoteModel> {

}
