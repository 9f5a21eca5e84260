/*
 * Reads the -ds option naming one data source, looks up that item in the context's data source
 * file and starts a DsTestRunner for it on its own thread. Call parseArgs first and call run only
 * on true: parseArgs stores the trimmed id and initializes logging and messages. A false return
 * means help or an error was already printed.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.entry;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsTestContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.thread.DsTestRunner;

import java.util.Map;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class DsTestEntry
{
  private String environmentPath;
  private String toolPath;
  private String dataSourceId;

  public DsTestEntry(String environmentPath)
    throws Exception
  {
    this.environmentPath = environmentPath;
    this.toolPath = FileUtil.joinPath(new String[] { environmentPath, "tool" });
  }

  public boolean parseArgs(String[] args)
    throws Exception
  {
    Options options = new Options();
    // These static OptionBuilder calls build up settings that create("ds") then consumes, so they
    // must come directly before it.
    OptionBuilder.hasArg();
    OptionBuilder.isRequired();
    OptionBuilder.withArgName("DATASOUECE");
    OptionBuilder.withDescription("the id of the datasouce to test connection");
    options.addOption(OptionBuilder.create("ds"));
    try
    {
      // Exactly one argument equal to "?" shows help and skips parsing.
      if ((args.length == 1) && ("?".equals(args[0]))) {
        CmdUtil.printHelp("dstestcmd", options);
        return false;
      }
      CommandLineParser parser = new BasicParser();
      CommandLine cmd = parser.parse(options, args);
      this.dataSourceId = cmd.getOptionValue("ds").trim();
    } catch (Exception e) {
      // parse throws here when the required -ds is absent or has no value.
      CmdUtil.finish(e, "dstestcmd", options);
      return false;
    }
    // Logging and messages start only after a valid parse, so help and argument errors are
    // reported before either exists.
    LogUtil.initialize(this.toolPath, "Import");
    I18nUtil.initialize(this.toolPath, new String[] { "en-us.xml" });

    return true;
  }

  public void run()
  {
    try
    {
      DsTestContext context = new DsTestContext(this.environmentPath);
      String dataSourceFile = context.getDataSourceFilePath();
      Map<String, String> args = ContextUtil.getArguments(dataSourceFile);
      DataSourceConfig config = DataSourceConfigManager.load(dataSourceFile, args);
      DataSourceItem ds = config.getItem(this.dataSourceId);

      DsTestRunner task = new DsTestRunner(context, ds);
      // The runner works on a new thread, so this catch sees only errors from loading the
      // configuration, not errors from the runner itself.
      new Thread(task).start();
    }
    catch (Throwable e)
    {
      String message = ExceptionUtil.getResultMessage(e, "Ets.I18n.Import.Failed");
      LogUtil.error(message, e);
      CmdUtil.finish(message);
    }
  }
}
