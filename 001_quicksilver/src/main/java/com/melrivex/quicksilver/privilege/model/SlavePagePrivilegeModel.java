/*
 * Read-only typed view over a row that ties a master unit to a slave unit through a relation id
 * and pairs a master privilege id with a slave privilege id. Each getter reads one F-prefixed UUID
 * key through the inherited getUuid. The constructors pass their source to EntityModel.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class SlavePagePrivilegeModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public SlavePagePrivilegeModel() {
	}

	public SlavePagePrivilegeModel(Record r) {
		super(r);
	}

	public SlavePagePrivilegeModel(ResultSet rs) {
		super(rs);
	}

	public SlavePagePrivilegeModel(JSONObject json) {
		super(json);
	}

	public UUID getMasterUnitId() {
		return getUuid("FMasterUnitId");
	}

	public UUID getSlaveUnitId() {
		return getUuid("FSlaveUnitId");
	}

	public UUID getRelationId() {
		return getUuid("FRelationId");
	}

	public UUID getMasterPrivilegeId() {
		return getUuid("FMasterPrivilegeId");
	}

	public UUID getSlavePrivilegeId() {
		return getUuid("FSlavePrivilegeId");
	}
}
