/*
 * Holds the note DAO and service in static fields; each getter returns null until its setter has
 * run.
 */
package com.melrivex.quicksilver.note;

import com.melrivex.quicksilver.note.dao.NoteDao;
import com.melrivex.quicksilver.note.service.NoteService;

import java.util.UUID;

public class NoteHome {

  /**
   * Passed by NoteActionImpl, NoteDaoImpl and NoteServiceImpl to their base constructors.
   */
  public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000031");

  private static NoteDao dao;
  private static NoteService service;

  public static NoteDao getDao() {
    return dao;
  }

  public static void setDao(NoteDao dao) {
    NoteHome.dao = dao;
  }

  public static NoteService getService() {
    return service;
  }

  public static void setService(NoteService service) {
    NoteHome.service = service;
  }

}
