/*
 * Entity model for a web service provider row, with typed getters for name, code, root URL,
 * account mode, shared credentials and the IDs of the private credential parameters. Only the root
 * URL passes through UrlUtil.trim; the other getters return raw column values.
 */
package com.melrivex.quicksilver.webservice.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.UrlUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class WebServiceProviderModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public WebServiceProviderModel() {
	}

	public WebServiceProviderModel(Record r) {
		super(r);
	}

	public WebServiceProviderModel(ResultSet rs) {
		super(rs);
	}

	public WebServiceProviderModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public String getCode() {
		return getString("FCode");
	}

	public String getRootUrl() {
		return UrlUtil.trim(getString("FRootUrl"));
	}
	
	public String getAccountMode() {
		return getString("FAccountMode");
	}

	public String getShareAccount() {
		return getString("FShareAccount");
	}

	public String getSharePassword() {
		return getString("FSharePassword");
	}
	
	/**
	 * Returns the ID of a parameter rather than credential text, unlike the share getters, which
	 * return the stored strings directly.
	 */
	public UUID getPrivateAccountParameterId() {
		return getUuid("FPrivateAccountParameterId");
	}

	public UUID getPrivatePasswordParameterId() {
		return getUuid("FPrivatePasswordParameterId");
	}
}
