/*
 * Command-line entry point for the import tool. parseArgs reads an optional data directory, the
 * required data source ids and an abort flag into an ImportModel, then sets up logging and i18n
 * under the tool folder. run needs that model, so it must follow a successful parseArgs. It loads
 * the data source config named by an ImportContext and, when no directory was given, picks one
 * with ImportUtil. It then runs an ImportRunner on the calling thread. Every failure, including
 * the quit raised for a missing data directory, becomes a logged, localized message passed to
 * CmdUtil.finish.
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
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ImportModel;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ImportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.thread.ImportRunner;
import com.melrivex.quicksilver.toolset.tool.migrate.util.ImportUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class ImportCmdEntry {
	private String environmentPath;
	private String toolPath;
	/**
	 * Null until parseArgs succeeds; run dereferences it without a check.
	 */
	private ImportModel model;

	public ImportCmdEntry(String environmentPath) throws Exception {
		this.environmentPath = environmentPath;
		this.toolPath = FileUtil.joinPath(environmentPath, "tool");
	}

	/**
	 * The builder's pending settings are static and are reset by each create(), so each option's
	 * calls must finish with create before the next option begins.
	 */
	@SuppressWarnings("static-access")
	public boolean parseArgs(String[] args) throws Exception {
		Options options = new Options();
    	OptionBuilder.hasArg();
    	OptionBuilder.withArgName("DATA_DIRECTORY");
    	OptionBuilder.withDescription("the data directory (with date suffix), default the last one in tool/data");
    	options.addOption(OptionBuilder.create("dir"));

    	OptionBuilder.hasArg();
    	// ds is required, so parse throws when it is missing and the catch below reports it.
    	OptionBuilder.isRequired();
    	OptionBuilder.withArgName("DATASOUECE");
    	OptionBuilder.withDescription("the id of the datasouce to export");
    	options.addOption(OptionBuilder.create("ds"));

    	OptionBuilder.hasArg();
    	OptionBuilder.withArgName("ABORT_ON_ERROR");
    	OptionBuilder.withDescription("abort on error, default 'false'");
    	options.addOption(OptionBuilder.create("aoe"));

    	try {
        	// A lone "?" prints usage and skips parsing, so ds is not checked here.
        	if (args.length == 1 && "?".equals(args[0])) {
        		CmdUtil.printHelp("importcmd", options);
        		return  false;
        	}

        	CommandLineParser parser = new BasicParser();
        	CommandLine cmd = parser.parse(options, args);

        	// An empty string, not null, marks "no directory given", and run replaces it with a
        	// default.
        	String directory = cmd.getOptionValue("dir", "");
        	// The trimmed value is split on commas, e.g. "-ds a,b" gives two ids.
        	String[] dataSourceIds = StringUtil.split(cmd.getOptionValue("ds").trim(), ",");
        	boolean abortOnError = Cast.toBoolean(cmd.getOptionValue("aoe", "false").trim());

        	this.model = new ImportModel();
        	model.setDirectory(directory);
        	model.setDataSourceIds(ListUtil.toList(dataSourceIds));
        	model.setAbortOnError(abortOnError);
    	} catch (Exception e) {
    		// On any parse error the usage is shown, and false keeps the caller from calling run.
    		CmdUtil.finish(e, "importcmd", options);
    		return false;
    	}

    	// Reached only after a good parse, so help and error output run before logging and i18n
    	// are set up.
    	LogUtil.initialize(toolPath, "Import");
		I18nUtil.initialize(toolPath, new String[] { "en-us.xml" });
		return true;
	}

	public void run() {
		try {
			ImportContext context = new ImportContext(environmentPath);
			String dataSourceFile = context.getDataSourceFilePath();
			Map<String, String> args = ContextUtil.getArguments(dataSourceFile);

			model.setDataSourceConfig(DataSourceConfigManager.load(dataSourceFile, args));
			// This block runs only when -dir was omitted or empty; a given directory is used as is
			// and is not checked here.
			if (StringUtil.isEmpty(model.getDirectory())) {
				File defaultDirectory = ImportUtil.getDefaultDataDirectory(context.getHomeDirectory());
				// A null result means no data directory was found under the home directory, so the
				// import stops with a localized reason.
				if (defaultDirectory == null) {
					// The QuitException is caught by the handler below, which logs its message and
					// passes it to CmdUtil.finish like any other failure.
					throw new QuitException(I18nUtil.getText("Ets.I18n.Import.DataDirectoryNotExist"));
				}
				// The canonical path is stored, so the runner gets an absolute path with no
				// relative parts.
				model.setDirectory(defaultDirectory.getCanonicalPath());
			}

			ImportRunner task = new ImportRunner(context, model);
			// Called directly, so the import runs on this thread.
			task.run();
		} catch (Throwable e) {
			// The key gives the fallback text used when the throwable supplies no message.
			String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Import.Failed");
			LogUtil.error(message, e);
			CmdUtil.finish(message);
		}
	}
}
