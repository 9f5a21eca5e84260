/*
 * Carries one row of collected menu-number counts: the unit, optional filter and query SQL ids,
 * the user field and user, an optional status field with its value, a batch number and the count.
 * MenuNumberServiceImpl joins these parts into a lookup key and maps that key to getCount(). The
 * getters here must therefore yield the same parts that the menu-number definitions produce, or
 * lookups miss.
 */
package com.melrivex.quicksilver.menu.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.BaseModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

//@start-print

/**
 * 菜单序数汇总Model。
 */
public class MenuNumberCollectionModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	
	public MenuNumberCollectionModel() {
		super();
	}
	
	public MenuNumberCollectionModel(Record r) {
		super(r);
	}
	
	public MenuNumberCollectionModel(ResultSet rs) {
		super(rs);
	}
	
	public MenuNumberCollectionModel(JSONObject json) {
		super(json);
	}
	
	public UUID getUnitId() {
		return this.getUuid("FUnitId");
	}
	
	public void setUnitId(UUID unitId) {
		this.put("FUnitId", unitId);
	}
	
	public String getUserField() {
		return this.getString("FUserField");
	}
	
	public void setUserField(String userField) {
		this.put("FUserField", userField);
	}
	
	public UUID getUserId() {
		return this.getUuid("FUserId");
	}
	
	public void setUserId(UUID userId) {
		this.put("FUserId", userId);
	}
	
	public String getStatusField() {
		return this.getString("FStatusField");
	}
	
	public String getStatus() {
		return this.getString("FStatus");
	}
	
	public UUID getFilterSqlId() {
		return this.getUuid("FFilterSqlId");
	}
	
	public UUID getQuerySqlId() {
		return this.getUuid("FQuerySqlId");
	}
	
	public int getCount() {
		return this.getInt("FCount");
	}
	
	public void setCount(int count) {
		this.put("FCount", count);
	}
	
	/**
	 * 获取批次序号。
	 * @return 批次序号。
	 */
	public int getBatch() {
		// pushNumbers reads batches 1 and 2 only, comparing their summed counts to decide whether
		// a menu changed.
		return this.getInt("FBatch");
	}
	
}

//@end-print
