package com.melrivex.quicksilver.demo.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;

public interface DemoAction extends BaseAction {
	/**
	 * Test call of the demo unit ("Qs.Demo.Test.data").
	 */
	DataResult test(ActionContext actionContext);
}
