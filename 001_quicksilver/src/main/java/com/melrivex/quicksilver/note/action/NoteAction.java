/*
 * Declares the entity action contract for notes, adding no members.
 */
package com.melrivex.quicksilver.note.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.note.model.NoteModel;

public interface NoteAction extends EntityAction<NoteModel> {

}
