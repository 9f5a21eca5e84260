/*
 * Contract for a named-attribute store: test, read, read as boolean with a default, set and remove
 * values by name.
 */
package com.melrivex.quicksilver.base.type;

public interface Context {
    public boolean hasAttribute(String name);

    public Object getAttribute(String name);

    public boolean getBooleanAttribute(String name, boolean defaultValue);

    public Object setAttribute(String name, Object value);

    public Object removeAttribute(String name);

}
