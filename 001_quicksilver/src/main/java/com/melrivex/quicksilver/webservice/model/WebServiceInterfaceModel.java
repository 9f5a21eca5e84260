/*
 * Entity model for a web service interface row. It can be built from a record, a result set or
 * JSON, and exposes the FWebServiceUrl column trimmed through UrlUtil.
 */
package com.melrivex.quicksilver.webservice.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.UrlUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class WebServiceInterfaceModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public WebServiceInterfaceModel() {
	}

	public WebServiceInterfaceModel(Record r) {
		super(r);
	}

	public WebServiceInterfaceModel(ResultSet rs) {
		super(rs);
	}

	public WebServiceInterfaceModel(JSONObject json) {
		super(json);
	}

	/**
	 * Reads the one column that WebServiceInterfaceDaoImpl.getItem selects.
	 */
	public String getWebServiceUrl() {
		return UrlUtil.trim(getString("FWebServiceUrl"));
	}
}
