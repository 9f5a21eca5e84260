/*
 * Declares the service contract for notes, adding nothing beyond EntityService.
 */
package com.melrivex.quicksilver.note.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.note.model.NoteModel;

public interface NoteService extends EntityService<NoteModel> {

}
