/*
 * Command-line entry point for the export tool. parseArgs turns the arguments into an ExportModel
 * holding the data source ids and three boolean flags, then sets up logging and i18n under the
 * tool folder. run must come only after parseArgs has returned true, because it reads that model.
 * It then loads the data source config named by an ExportContext, sets the output directory and
 * runs an ExportRunner on the calling thread. Any Throwable is turned into a localized message,
 * logged and handed to CmdUtil.finish.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.entry;

import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ExportModel;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ExportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.thread.ExportRunner;

import java.util.Map;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ExportCmdEntry {

	/**
	 * Root of the environment; toolPath is this path joined with "tool", and logging and i18n are
	 * set up from there.
	 */
	private String environmentPath;
	private String toolPath;
	/**
	 * Stays null until parseArgs succeeds, and run dereferences it without a check.
	 */
	private ExportModel model;

	public ExportCmdEntry(String environmentPath) throws Exception {
		this.environmentPath = environmentPath;
		this.toolPath = FileUtil.joinPath(environmentPath, "tool");
	}

	/**
	 * OptionBuilder keeps its pending settings in static state, and each create() consumes and
	 * resets them, so every group of builder calls must end in create before the next group
	 * starts.
	 */
	@SuppressWarnings("static-access")
	public boolean parseArgs(String[] args) throws Exception {
		Options options = new Options();
    	OptionBuilder.hasArg();
    	OptionBuilder.isRequired();
    	OptionBuilder.withArgName("DATASOUECE");
    	OptionBuilder.withDescription("the id of the datasouce to export");
    	// Because ds is required, parse throws when it is absent, and the catch below handles
    	// that.
    	options.addOption(OptionBuilder.create("ds"));

    	OptionBuilder.hasArg();
    	OptionBuilder.withArgName("SINGLE_FILE");
    	OptionBuilder.withDescription("write SQL in a single file, default 'false'");
    	options.addOption(OptionBuilder.create("sf"));

    	OptionBuilder.hasArg();
    	OptionBuilder.withArgName("GENERATE_DROP");
    	OptionBuilder.withDescription("generate drop table statements, default 'false'");
    	options.addOption(OptionBuilder.create("gd"));

    	OptionBuilder.hasArg();
    	OptionBuilder.withArgName("ABORT_ON_ERROR");
    	OptionBuilder.withDescription("abort on error, default 'false'");
    	options.addOption(OptionBuilder.create("aoe"));

    	try {
        	// A lone "?" prints usage and returns before parsing, so the required ds is not
        	// enforced on this path.
        	if (args.length == 1 && "?".equals(args[0])) {
        		CmdUtil.printHelp("exportcmd", options);
        		return  false;
        	}

        	CommandLineParser parser = new BasicParser();
        	CommandLine cmd = parser.parse(options, args);

        	// The whole value is trimmed and then split on commas, e.g. "-ds a,b" gives the ids a
        	// and b.
        	String[] dataSourceIds = StringUtil.split(cmd.getOptionValue("ds").trim(), ",");
        	// Each flag left off the command line falls back to "false" before Cast.toBoolean
        	// reads it.
        	boolean abortOnError = Cast.toBoolean(cmd.getOptionValue("aoe", "false").trim());
        	boolean generateDrop = Cast.toBoolean(cmd.getOptionValue("gd", "false").trim());
        	boolean singleFile = Cast.toBoolean(cmd.getOptionValue("sf", "false").trim());

        	this.model = new ExportModel();
        	model.setDataSourceIds(ListUtil.toList(dataSourceIds));
        	model.setAbortOnError(abortOnError);
        	model.setGenerateDrop(generateDrop);
        	model.setSingleFile(singleFile);
    	} catch (Exception e) {
    		CmdUtil.finish(e, "exportcmd", options);
    		return false;
    	}

    	// Logging and i18n are set up only after a good parse, so the help and error paths above
    	// run without them.
    	LogUtil.initialize(toolPath, "Export");
		I18nUtil.initialize(toolPath, new String[] { "en-us.xml" });
		return true;
	}

	public void run() {
		try {
			ExportContext context = new ExportContext(environmentPath);
			String dataSourceFile = context.getDataSourceFilePath();
			Map<String, String> args = ContextUtil.getArguments(dataSourceFile);

			// The output directory is not a CLI option; it is always the context home directory
			// joined with tool/data.
			model.setDirectory(FileUtil.joinPath(context.getHomeDirectory(),"tool", "data"));
			// The arguments read from the data source file are passed along with that same file to
			// the config loader.
			model.setDataSourceConfig(DataSourceConfigManager.load(dataSourceFile, args));
			ExportRunner task = new ExportRunner(context, model);
			// The runner is called directly, so the export runs on this thread and run returns
			// only when it ends.
			task.run();
		} catch (Throwable e) {
			// The key is the fallback text used when the throwable yields no message of its own.
			String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Export.Failed");
			LogUtil.error(message, e);
			CmdUtil.finish(message);
		}
	}
}
