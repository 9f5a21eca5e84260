/*
 * Declares the full-text action that removes a unit's entity index, taking its arguments from an
 * ActionContext.
 */
package com.melrivex.quicksilver.query.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;

public interface FullTextAction extends BaseAction {
	DataResult deleteIndex(ActionContext ac);
}
