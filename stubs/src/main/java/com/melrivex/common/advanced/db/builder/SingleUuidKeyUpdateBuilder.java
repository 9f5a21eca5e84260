package com.melrivex.common.advanced.db.builder;

import com.melrivex.common.advanced.db.SqlTypes;

import java.util.Arrays;
import java.util.UUID;

/**
 * an update of the fields set of the one row of a table whose key is one UUID field<br>
 * Replacement of the maker's library, written for this project.
 */
public class SingleUuidKeyUpdateBuilder extends SqlBuilder {
	private String keyName;
	private Object keyValue;

	public SingleUuidKeyUpdateBuilder() {
	}

	public SingleUuidKeyUpdateBuilder(String table, String keyName, UUID keyValue) {
		setTable(table);
		this.keyName = keyName;
		this.keyValue = keyValue;
	}

	/**
	 * sets the key field and its value (made into the class of the SQL type)
	 */
	public void setKey(String keyName, int sqlType, Object keyValue) {
		this.keyName = keyName;
		this.keyValue = SqlTypes.cast(sqlType, keyValue);
	}

	/**
	 * update T set F1 = ?, F2 = ? where K = ?
	 */
	@Override
	public String getSql() {
		StringBuilder sb = new StringBuilder("update ").append(getTable()).append(" set ");
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(fieldNames.get(i)).append(" = ?");
		}
		return sb.append(" where ").append(keyName).append(" = ?").toString();
	}

	@Override
	public Object[] getParameters() {
		Object[] params = Arrays.copyOf(fieldValues.toArray(), fieldValues.size() + 1);
		params[fieldValues.size()] = keyValue;
		return params;
	}
}
