package com.melrivex.common.advanced.db.builder;

import com.melrivex.common.advanced.db.SqlTypes;

/**
 * a delete of the one row of a table whose key is one UUID field<br>
 * Replacement of the maker's library, written for this project.
 */
public class SingleUuidKeyDeleteBuilder extends SqlBuilder {
	private String keyName;
	private Object keyValue;

	/**
	 * sets the key field and its value (made into the class of the SQL type)
	 */
	public void setKey(String keyName, int sqlType, Object keyValue) {
		this.keyName = keyName;
		this.keyValue = SqlTypes.cast(sqlType, keyValue);
	}

	/**
	 * delete from T where K = ?
	 */
	@Override
	public String getSql() {
		return "delete from " + getTable() + " where " + keyName + " = ?";
	}

	@Override
	public Object[] getParameters() {
		return new Object[] { keyValue };
	}
}
