/*
 * Describes one menu-number definition: its menu, the unit it counts in, optional filter and query
 * SQL text, optional user and status fields with accepted status values, and a display color and
 * bold flag. Every value is read-only here. MenuNumberServiceImpl turns each definition into one
 * or more count keys and sums the counts found under them.
 */
package com.melrivex.quicksilver.menu.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

//@start-print

/**
 * 菜单序数Model。
 */
public class MenuNumberModel extends EntityModel {
	private static final long serialVersionUID = 1L;
	
	public MenuNumberModel() {
		super();
	}

	public MenuNumberModel(Record r) {
		super(r);
	}

	public MenuNumberModel(ResultSet rs) {
		super(rs);
	}
	
	public MenuNumberModel(JSONObject json) {
		super(json);
	}
	
	public UUID getMenuId() {
		return this.getUuid("FMenuId");
	}
	
	public String getUserField() {
		return this.getString("FUserField");
	}
	
	public String getStatusField() {
		return this.getString("FStatusField");
	}
	
	/**
	 * Splits FStatusValues on commas without trimming. Null or empty gives an empty array, "1,2"
	 * gives "1" and "2", and "1, 2" gives "1" and " 2".
	 */
	public String[] getStatusValues() {
		String s = this.getString("FStatusValues");
		return StringUtil.isEmpty(s) ? new String[]{} : s.split(",");
	}
	
	public String getType() {
		return this.getString("FType");
	}
	
	/**
	 * 获取Unit的ID。
	 * @return Unit的ID。
	 */
	public UUID getUnitId() {
		return this.getUuid("FUnitId");
	}
	
	public String getColor() {
		return this.getString("FColor");
	}
	
	public boolean isBold() {
		return this.getBoolean("FBold");
	}
	
	public String getFilterSql() {
		return this.getString("FFilterSql");
	}
	
	public String getQuerySql() {
		return this.getString("FQuerySql");
	}
	
}

//@end-print
