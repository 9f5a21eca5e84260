/*
 * Action contract for data-link entities that adds filterUrlAddress to the generic EntityAction
 * calls; it takes an ActionContext and answers with a DataResult.
 */
package com.melrivex.quicksilver.datalink.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;

public interface DataLinkAction extends EntityAction<DataLinkModel>{
	DataResult filterUrlAddress(ActionContext ac);
}
