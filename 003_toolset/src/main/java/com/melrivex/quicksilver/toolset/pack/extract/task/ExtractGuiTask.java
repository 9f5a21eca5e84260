/*
 * Runs the same prepare, file and SQL extraction steps as the command-line task, as a Runnable for
 * the GUI. It parses no arguments and initializes nothing, so the caller must supply a context
 * that is already configured. The outcome is shown through context.showMessage, and the window is
 * finished with true on success or false after any Throwable.
 */
package com.melrivex.quicksilver.toolset.pack.extract.task;

import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractFileRunner;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractPrepareRunner;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractSqlRunner;

public class ExtractGuiTask implements Runnable{
	private ExtractContext context;
	
	public ExtractGuiTask(ExtractContext context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		// Run steps
		try {
			// Run steps
			new ExtractPrepareRunner(context).run();
			new ExtractFileRunner(context).run();
			int sqlErrorCount = new ExtractSqlRunner(context).run();

			String message = PackUtil.getResultMessage(true, sqlErrorCount);
			context.showMessage(message);
			context.getWindow().finish(true);
		} catch (Throwable e) {
			context.setSqlExecutionContext(null);

			String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Extract.Failed");
			LogUtil.error(message, e);
			context.showMessage(message);
			context.getWindow().finish(false);
		}
	}

}
