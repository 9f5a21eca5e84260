/*
 * Reads a remote API's code, path, HTTP method, group id and enabled flag from the inherited
 * entity fields. Its request format, standard-request flag and response format come from its own
 * fields only when FEnableRrConfig is true; otherwise each is taken from the RemoteApiGroupModel
 * passed in. That group can also be attached to the model under the "group" key.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Remote API model
 */
public class RemoteApiModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public RemoteApiModel() {
	}

	public RemoteApiModel(Record r) {
		super(r);
	}

	public RemoteApiModel(ResultSet rs) {
		super(rs);
	}

	public RemoteApiModel(JSONObject json) {
		super(json);
	}

	/**
	 * Get code
	 */
	public String getCode() {
		return getString("FCode");
	}

	/**
	 * Get path
	 */
	public String getPath() {
		return getString("FPath");
	}

	/**
	 * Is enabled
	 */
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}

	/**
	 * Get groupId
	 */
	public UUID getGroupId() {
		// Holds the group's id only; the group model itself is kept separately through setGroup.
		return getUuid("FRemoteApiGroupId");
	}

	/**
	 * Get HTTP method
	 */
	public String getHttpMethod() {
		return getString("FHttpMethod");
	}

	/**
	 * Is enable request-response config
	 */
	public boolean isEnableRrConfig() {
		return getBoolean("FEnableRrConfig");
	}

	/**
	 * Get request format
	 */
	public String getRequestFormat(RemoteApiGroupModel group) {
		// Example: with FEnableRrConfig false the group's format wins even if FRequestFormat is
		// filled; with it true, group is not touched and may be null.
		return isEnableRrConfig() ? getString("FRequestFormat") : group.getRequestFormat();
	}

	/**
	 * Is standard request
	 */
	public boolean isStandardRequest(RemoteApiGroupModel group) {
		return isEnableRrConfig() ? getBoolean("FIsStandardRequest") : group.isStandardRequest();
	}

	/**
	 * Get response format
	 */
	public String getResponseFormat(RemoteApiGroupModel group) {
		return isEnableRrConfig() ? getString("FResponseFormat") : group.getResponseFormat();
	}

	/**
	 * Get group
	 */
	public RemoteApiGroupModel getGroup() {
		// Filled only by setGroup; the cast fails if something else was stored under "group".
		return (RemoteApiGroupModel) get("group");
	}

	public void setGroup(RemoteApiGroupModel group) {
		put("group", group);
	}
}
