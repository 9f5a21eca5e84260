package com.melrivex.quicksilver.base.type;

import java.util.HashMap;
import java.util.Map;

/**
 * What the contexts of the layers (ActionContext, ServiceContext, DaoContext, LocalApiContext)
 * share: named attributes that a caller sets for the code it calls, e.g. "isListQuery" or
 * "QsIncludeTempPrivilege".
 */
public class BaseContext implements Context {
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public BaseContext() {
	}

	/**
	 * Copy constructor: the copy gets its own attribute map holding the same values, so setting or
	 * removing an attribute on one does not change the other.
	 */
	protected BaseContext(BaseContext context) {
		this.attributes.putAll(context.attributes);
	}

	/**
	 * Whether the attribute is set, even when its value is null.
	 */
	@Override
	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	/**
	 * The attribute's value, or null when it is not set.
	 */
	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * The attribute as a boolean: a Boolean as it is, any other value through its text ("true"
	 * ignoring case gives true), and defaultValue when the attribute is not set or null.
	 */
	@Override
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Boolean.parseBoolean(value.toString());
	}

	/**
	 * Sets the attribute and returns its previous value (null when it was not set).
	 */
	@Override
	public Object setAttribute(String name, Object value) {
		return attributes.put(name, value);
	}

	/**
	 * Removes the attribute and returns the value it had (null when it was not set).
	 */
	@Override
	public Object removeAttribute(String name) {
		return attributes.remove(name);
	}
}
