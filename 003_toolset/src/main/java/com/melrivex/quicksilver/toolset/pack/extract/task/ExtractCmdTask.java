/*
 * Runs package extraction from the command line. The constructor builds an ExtractContext from the
 * package path. parseArgs must then return true before run is called, because it reads the install
 * path and server type into the context and sets up logging and i18n from the package's bin
 * directory. run passes that one context through the prepare, file and SQL runners in order, then
 * reports through CmdUtil.finish: the result message with the SQL error count on success, or a
 * failure message on error.
 */
package com.melrivex.quicksilver.toolset.pack.extract.task;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;
import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractFileRunner;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractPrepareRunner;
import com.melrivex.quicksilver.toolset.pack.extract.runner.ExtractSqlRunner;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ExtractCmdTask {
	/**
	 * Shared with every runner created in run, so each step sees the settings and state left by
	 * the earlier ones.
	 */
	private ExtractContext context;
	private String packagePath;

	public ExtractCmdTask(String packagePath) throws Exception {
		// Context
		this.packagePath = packagePath;
		this.context = new ExtractContext(packagePath);
	}

	/**
	 * Parse command line arguments
	 *
	 * @return true when success
	 */
	public boolean parseArgs(String[] args) throws Exception {
		// The -server option is offered only when the context allows a server choice; otherwise
		// the server type stays fixed at Tomcat.
		boolean hasServerParam = context.isServerSelectable();
		String installPath = null;
		String serverType = null;

		Options options = new Options();

		// OptionBuilder keeps these settings in static state until create is called, so each group
		// of calls must run right before its create.
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withArgName("PATH");
		OptionBuilder.withDescription("the extraction path");
		options.addOption(OptionBuilder.create("path"));

		if (hasServerParam) {
			OptionBuilder.hasArg();
			OptionBuilder.withArgName("SERVER");
			OptionBuilder.withDescription("the application server type (tomcat/wildfly)");
			options.addOption(OptionBuilder.create("server"));
		}

		try {
			// A lone "?" prints help and returns false without parsing, since parsing would fail
			// on the required -path option.
			if (args.length == 1 && "?".equals(args[0])) {
				CmdUtil.printHelp("extractcmd", options);
				return false;
			} else {
				CommandLineParser parser = new BasicParser();
				CommandLine cmd = parser.parse(options, args);
				// Parsing throws when -path is absent, so the value is non-null here.
				installPath = cmd.getOptionValue("path").trim();
				serverType = "Tomcat";
				if (hasServerParam) {
					// For example, "-server wildfly" is stored as "WildFly" and a missing option
					// gives "Tomcat"; any other value prints a message and makes parsing fail.
					serverType = cmd.getOptionValue("server", "Tomcat").trim();
					// The usage text names them in lower case; the canonical spelling is stored.
					if (serverType.equalsIgnoreCase("Tomcat")) {
						serverType = "Tomcat";
					} else if (serverType.equalsIgnoreCase("WildFly")) {
						serverType = "WildFly";
					} else {
						System.out.println("Invalid server type: " + serverType);
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Parse errors are handed to CmdUtil.finish along with the options, and the task is
			// not run.
			CmdUtil.finish(e, "extractcmd", options);
			return false;
		}

		// Basic initialization
		String binPath = FileUtil.joinPath(new String[] { packagePath, "bin" });
		LogUtil.initialize(binPath, "Extract");
		I18nUtil.initialize(binPath, new String[] { "en-us.xml" });

		// Init context
		context.setInstallPath(installPath);
		context.setServerType(serverType);

		return true;
	}

	/**
	 * Expects parseArgs to have returned true first, so that the context holds the install path
	 * and server type.
	 */
	public void run() {
		// Run step
		try {
			// Set before the server profile loads, so every later step sees the same report
			// solution.
			context.setReportSolution("BIRT");

			// Load server profile
			context.loadServerProperty();

			// Run steps
			new ExtractPrepareRunner(context).run();
			new ExtractFileRunner(context).run();
			int sqlErrorCount = new ExtractSqlRunner(context).run();

			String message = PackUtil.getResultMessage(true, sqlErrorCount);
			CmdUtil.finish(message);
		} catch (Throwable e) {
			context.setSqlExecutionContext(null);

			// The failure message is built from the exception and the i18n key for a failed
			// extraction.
			String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Extract.Failed");
			LogUtil.error(message, e);
			CmdUtil.finish(message);
		}

	}

}
