/*
 * Serves note list and save requests. Listing shows only notes attached to a master entity the
 * caller may read. Saving fills the master unit and entity into new notes before the base save
 * runs.
 */
package com.melrivex.quicksilver.note.action.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.note.NoteHome;
import com.melrivex.quicksilver.note.action.NoteAction;
import com.melrivex.quicksilver.note.model.NoteModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.UUID;

import org.json.JSONObject;

public class NoteActionImpl extends EntityActionImpl<NoteModel> implements NoteAction {

  public NoteActionImpl() {
    super(NoteHome.UNIT_ID, NoteModel.class);
  }

  @Override
  protected ParamSql getListWhere(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID entityId = JsonUtil.getUuid(args, "masterEntityId");
    UUID unitId = ac.getPage().getMasterUnitId();
    // Read privilege on the master entity decides access, with the unit taken from the page rather
    // than the arguments; without it, ParamSql.FALSE is returned in place of the entity filter.
    if (Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId)) {
      return new ParamSql("FEntityId = ?", new Object[] { entityId });
    } else {
      return ParamSql.FALSE;
    }
  }

  @Override
  @Transaction
  public DataResult save(ActionContext ac) {
    JSONObject args = ac.getArguments();
    UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", null);
    UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
    NoteModel[] notes = (NoteModel[]) JsonUtil.getObjectArray(args, "data", NoteModel.class);
    // Only when both master ids are given; otherwise the notes are saved as sent.
    if (masterUnitId != null && masterEntityId != null) {
      for (NoteModel note : notes) {
        // A null id marks a new note; existing notes keep their stored unit and entity.
        if (note.getId() == null) {
          note.setUnitId(masterUnitId);
          note.setEntityId(masterEntityId);
        }
      }
    }
    return super.save(ac, notes);
  }

}
