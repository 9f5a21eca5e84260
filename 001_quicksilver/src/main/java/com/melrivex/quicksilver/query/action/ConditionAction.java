/*
 * Declares one action, built on BaseAction, that takes an ActionContext and returns a DataResult
 * for a unit.
 */
package com.melrivex.quicksilver.query.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;

public interface ConditionAction extends BaseAction {
	DataResult getUnitJson(ActionContext ac);
}
