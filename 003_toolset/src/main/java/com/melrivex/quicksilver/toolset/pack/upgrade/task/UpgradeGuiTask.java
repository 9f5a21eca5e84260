/*
 * Performs the GUI upgrade on the worker thread that UpgradeWindow starts. It runs the prepare,
 * file and SQL runners in order on the shared context, shows a result message and calls the
 * window's finish. That call ends the window's executing state.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.task;

import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradeFileRunner;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradePrepareRunner;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradeSqlRunner;

/**
 * Upgrade task in graphical user interface mode.
 * 
 */
public class UpgradeGuiTask implements Runnable {
    private UpgradeContext context;

    public UpgradeGuiTask(UpgradeContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Prepare installation
            UpgradePrepareRunner prepareRunner = new UpgradePrepareRunner(this.context);
            prepareRunner.run();

            // File installation
            UpgradeFileRunner installRunner = new UpgradeFileRunner(this.context);
            installRunner.run();

            // SQL execution
            UpgradeSqlRunner sqlRunner = new UpgradeSqlRunner(this.context);
            // SQL errors do not count as failure: finish(true) is still called, with a message
            // built from the count.
            int sqlErrorCount = sqlRunner.run();

            String message = PackUtil.getResultMessage(false, sqlErrorCount);
            context.showMessage(message);
            // Called from this worker thread; finish itself moves the widget updates onto the UI
            // thread.
            context.getWindow().finish(true);
        } catch (Throwable e) {
            this.context.setSqlExecutionContext(null);
            String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Upgrade.Failed");
            LogUtil.error(message, e);
            context.showMessage(message);
            context.getWindow().finish(false);
        }
    }

}
