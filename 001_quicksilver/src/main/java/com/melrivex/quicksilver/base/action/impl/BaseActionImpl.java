/*
 * Empty concrete base for action implementations; it adds no behaviour.
 */
package com.melrivex.quicksilver.base.action.impl;

import com.melrivex.quicksilver.base.action.BaseAction;

public class BaseActionImpl implements BaseAction {
}
