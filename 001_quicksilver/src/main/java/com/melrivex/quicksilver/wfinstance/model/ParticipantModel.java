/*
 * Gives typed access to a participant row. Each accessor reads or writes one column key of the
 * underlying EntityModel, such as FWorkItemId, FUserId or FDrawn.
 */
package com.melrivex.quicksilver.wfinstance.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ParticipantModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public ParticipantModel() {
		
	}
	
	public ParticipantModel(Record r) {
		super(r);
	}
	
	public ParticipantModel(ResultSet rs) {
		super(rs);
	}

	public ParticipantModel(JSONObject json) {
		super(json);
	}

	public UUID getWorkItemId() {
		return this.getUuid("FWorkItemId");
	}
	
	public void setWorkItemId(UUID workItemId) {
		this.put("FWorkItemId", workItemId);
	}

	public UUID getUserId() {
		return this.getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		this.put("FUserId", userId);
	}
	
	public boolean isDrawn() {
		return this.getBoolean("FDrawn");
	}
	
	public void setDrawn(boolean drawn) {
		this.put("FDrawn", drawn);
	}
	
	/**
	 * The activity and process ids have getters only, so their values come from the loaded row,
	 * such as the TwParticipant.* selects in WorkItemDaoImpl.
	 */
	public UUID getActivityId() {
		return this.getUuid("FActivityId");
	}
	
	public UUID getProcessId() {
		return this.getUuid("FProcessId");
	}
	
}
