/*
 * Command-line counterpart of UpgradeGuiTask. parseArgs reads the required -path option,
 * initializes logging and i18n from the package's bin folder and builds the UpgradeContext. run
 * then executes the prepare, file and SQL runners in that order and ends through CmdUtil.finish
 * with a result message. run depends on the context that only a parseArgs call returning true
 * creates.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.task;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;
import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradeFileRunner;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradePrepareRunner;
import com.melrivex.quicksilver.toolset.pack.upgrade.runner.UpgradeSqlRunner;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Upgrade task in command mode.
 *
 */
public class UpgradeCmdTask {
    private UpgradeContext context;

    private String packagePath;

    /**
     * Create an upgrade task for command mode.
     * 
     * @param packagePath
     *            the path of the unzipped package folder
     * @throws Exception
     * 
     */
    public UpgradeCmdTask(String packagePath) throws Exception {
        this.packagePath = packagePath;
    }

    /**
     * Returns false for the help request and for bad arguments, in which case run should not be
     * called.
     */
    public boolean parseArgs(String[] args) throws Exception {
        String installPath = null;

        Options options = new Options();

        @SuppressWarnings("static-access")
        Option option = OptionBuilder.hasArg().isRequired().withArgName("PATH").withDescription("the existing installation path").create("path");
        options.addOption(option);

        try {
            // A lone "?" is checked before parsing, because parsing it would fail on the missing
            // required -path option.
            if ((args.length == 1) && "?".equals(args[0])) {
                CmdUtil.printHelp("upgradecmd", options);
                return false;
            }

            CommandLineParser parser = new BasicParser();
            CommandLine cmd = parser.parse(options, args);

            // Reached only after a successful parse, which guarantees the required option is
            // present. Any parse failure goes to the catch instead.
            installPath = cmd.getOptionValue("path").trim();
        } catch (Exception e) {
            CmdUtil.finish(e, "upgradecmd", options);
            return false;
        }

        // Initialize logging and i18n settings.
        String binPath = FileUtil.joinPath(this.packagePath, "bin");
        // Logging and i18n start only after the arguments are accepted, both from the package's
        // bin folder, so help and argument errors are reported before them.
        LogUtil.initialize(binPath, "Upgrade");
        I18nUtil.initialize(binPath, new String[] { "en-us.xml" });

        // Initialize context.
        this.context = new UpgradeContext(this.packagePath);
        this.context.setInstallPath(installPath);

        return true;
    }

    public void run() {
        try {
            // Prepare installation
            UpgradePrepareRunner prepareRunner = new UpgradePrepareRunner(this.context);
            // The runners share the context and run strictly in sequence; an exception in any of
            // them skips the later ones.
            prepareRunner.run();

            // File installation
            UpgradeFileRunner installRunner = new UpgradeFileRunner(context);
            installRunner.run();

            // SQL execution
            UpgradeSqlRunner sqlRunner = new UpgradeSqlRunner(this.context);
            // SQL failures are counted rather than thrown. The count goes into the result message,
            // so this path still finishes normally.
            int sqlErrorCount = sqlRunner.run();

            String message = PackUtil.getResultMessage(false, sqlErrorCount);
            CmdUtil.finish(message);
        } catch (Throwable e) {
            // Any failure, including an Error, clears the SQL execution context before the failure
            // message is logged and printed.
            this.context.setSqlExecutionContext(null);
            String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Upgrade.Failed");
            LogUtil.error(message, e);
            CmdUtil.finish(message);
        }
    }

}
