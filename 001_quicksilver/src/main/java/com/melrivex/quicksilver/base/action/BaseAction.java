/*
 * Empty root interface for the action types; it declares no methods.
 */
package com.melrivex.quicksilver.base.action;

public interface BaseAction {
}
