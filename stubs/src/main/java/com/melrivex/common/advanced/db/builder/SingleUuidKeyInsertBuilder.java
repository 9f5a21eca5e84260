package com.melrivex.common.advanced.db.builder;

import java.util.UUID;

/**
 * an insert of one row into a table whose key is one UUID field; the executor gives the key a new
 * random value when none is set and returns it<br>
 * Replacement of the maker's library, written for this project.
 */
public class SingleUuidKeyInsertBuilder extends GeneralInsertBuilder {
	private String keyName;
	private UUID keyValue;

	public SingleUuidKeyInsertBuilder() {
	}

	public SingleUuidKeyInsertBuilder(String table, String keyName) {
		super(table);
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * the key value, null until set or generated
	 */
	public UUID getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(UUID keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * the key value, a new random one if none was set
	 */
	public UUID ensureKeyValue() {
		if (keyValue == null) {
			keyValue = UUID.randomUUID();
		}
		return keyValue;
	}

	/**
	 * insert into T (K, F1, F2) values (?, ?, ?)
	 */
	@Override
	public String getSql() {
		StringBuilder sb = new StringBuilder("insert into ").append(getTable()).append(" (").append(keyName);
		StringBuilder values = new StringBuilder("?");
		for (String name : fieldNames) {
			if (!name.equalsIgnoreCase(keyName)) {
				sb.append(", ").append(name);
				values.append(", ?");
			}
		}
		return sb.append(") values (").append(values).append(')').toString();
	}

	@Override
	public Object[] getParameters() {
		Object[] params = new Object[1 + fieldNames.size()];
		params[0] = ensureKeyValue();
		int n = 1;
		for (int i = 0; i < fieldNames.size(); i++) {
			if (!fieldNames.get(i).equalsIgnoreCase(keyName)) {
				params[n++] = fieldValues.get(i);
			}
		}
		Object[] result = new Object[n];
		System.arraycopy(params, 0, result, 0, n);
		return result;
	}
}
