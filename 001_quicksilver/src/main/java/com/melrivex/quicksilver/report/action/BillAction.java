/*
 * Bill requests beyond generic entity handling: preparing pick and show pages, fetching a unit's
 * default bill, registering a batch of entities, and rendering a bill as HTML.
 */
package com.melrivex.quicksilver.report.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.report.model.BillModel;

public interface BillAction extends EntityAction<BillModel> {
	PageResult preparePick(ActionContext ac);
	
	PageResult prepareShow(ActionContext ac);

	DataResult getDefaultItem(ActionContext ac);

	DataResult setBatchEntityIds(ActionContext ac);

	PageResult prepareHtmlBill(ActionContext ac);
}
