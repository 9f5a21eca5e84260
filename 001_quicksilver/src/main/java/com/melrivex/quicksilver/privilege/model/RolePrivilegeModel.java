/*
 * Typed view over a row that grants a privilege to a role, with a level, an operator, an
 * expression, SQL text and a global flag. getFields turns the comma-separated expression into a
 * map from field name to number.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RolePrivilegeModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public RolePrivilegeModel() {
	}

	public RolePrivilegeModel(Record r) {
		super(r);
	}

	public RolePrivilegeModel(ResultSet rs) {
		super(rs);
	}

	public RolePrivilegeModel(JSONObject json) {
		super(json);
	}

	public UUID getRoleId() {
		return getUuid("FRoleId");
	}

	public UUID getPrivilegeId() {
		return getUuid("FPrivilegeId");
	}

	public int getLevel() {
		return getInt("FLevel");
	}

	public void setPrivilegeId(UUID privilegeId) {
		put("FPrivilegeId", privilegeId);
	}

	public String getOperator() {
		return getString("FOperator");
	}

	public String getExpression() {
		return getString("FExpression");
	}

	public String getSql() {
		return getString("FSql");
	}

	public boolean isGlobal() {
		return getBoolean("FGlobal");
	}

	/**
	 * Splits FExpression on commas, then splits each piece on a colon. For example, "a:2,b" gives
	 * {a=2, b=0}. An empty expression gives an empty map, and a repeated name keeps its last
	 * value. A non-numeric part after the colon makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public Map<String, Integer> getFields() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		String expression = getExpression();
		if (!StringUtil.isEmpty(expression)) {
			for (String s : StringUtil.split(expression, ",")) {
				String[] pair = StringUtil.split(s, ":");
				map.put(pair[0], pair.length == 1 ? 0 : Integer.parseInt(pair[1]));
			}
		}
		return map;
	}
}
