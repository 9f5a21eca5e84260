/*
 * Declares the keyword actions: one prepares a page for editing a unit's keyword field
 * configuration and one saves that configuration from the request arguments.
 */
package com.melrivex.quicksilver.query.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;

public interface KeywordAction extends BaseAction {
	PageResult prepareFieldConfig(ActionContext ac);

	DataResult saveFieldConfig(ActionContext ac);
}
