/*
 * Reads a remote API test case from the inherited entity fields: the id of the remote API it
 * targets and the request data stored for it.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Remote API Test Case
 */
public class RemoteApiTestCaseModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public RemoteApiTestCaseModel() {
	}

	public RemoteApiTestCaseModel(Record r) {
		super(r);
	}

	public RemoteApiTestCaseModel(ResultSet rs) {
		super(rs);
	}

	public RemoteApiTestCaseModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get remoteApiId
	 */
	public UUID getRemoteApiId() {
		// Links the case to a RemoteApiModel by id; the model itself is not loaded here.
		return getUuid("FRemoteApiId");
	}

	/**
	 * Get request data
	 */
	public String getRequestData() {
		// Raw stored text; no parsing or format check is done here.
		return getString("FRequestData");
	}
}
