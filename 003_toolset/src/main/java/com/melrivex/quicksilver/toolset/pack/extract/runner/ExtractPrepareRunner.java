/*
 * Runs the common preparation step for extraction after installing a do-nothing SQL execution
 * listener and showing the collect-information message through the context.
 */
package com.melrivex.quicksilver.toolset.pack.extract.runner;

import com.melrivex.common.advanced.db.monitor.SqlListenerHome;
import com.melrivex.common.advanced.type.DummyExecutionListener;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackPrepareRunner;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;

public class ExtractPrepareRunner extends PackPrepareRunner {

	private ExtractContext context;

	public ExtractPrepareRunner(ExtractContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public int run() throws Exception {
		// add dummy monitor for SQL records
		SqlListenerHome.setListener(new DummyExecutionListener());

		// show message to user
		context.showMessage(I18nUtil.getText("Ets.I18n.Extract.CollectInformation"));

		// The listener and the message are set before delegating, so both are in place for the
		// whole inherited preparation.
		return super.run();
	};
}
