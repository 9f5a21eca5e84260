/*
 * Data-link entity record whose typed getters read named columns from the underlying EntityModel,
 * which can be built from a Record, a ResultSet or a JSON object; the title is read from FName.
 */
package com.melrivex.quicksilver.datalink.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class DataLinkModel extends EntityModel{

	private static final long serialVersionUID = 1L;

	public DataLinkModel(){
	}
	
	public DataLinkModel(Record r){
		super(r);
	}
	
	public DataLinkModel(ResultSet rs) {
		super(rs);
	}
	
	public DataLinkModel(JSONObject json) {
		super(json);
	}
	
	public String getTitle() {
		return getString("FName");
	}
	
	public String getIcon() {
		return getString("FIcon");
	}
	
	public String getUrlAddress() {
		return getString("FUrlAddress");
	}
	
	/**
	 * FEncrypt decides whether the service encrypts the query string of the resolved URL.
	 */
	public boolean getEncrypt() {
		return getBoolean("FEncrypt");
	}
	
	public UUID getUnitId() {
		return getUuid("FUnitId");
	}
}
