/*
 * Base for tool tasks run as Runnables. It sends progress and results either to a GUI progress
 * label and message box or to the console, chosen by whether the context has a shell. Subclasses
 * call prepare at the start, showMessage along the way, and one finish overload at the end.
 * initializeDataSource sets up and checks database connections before any work that needs them.
 */
package com.melrivex.quicksilver.toolset.tool.common.thread;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.advanced.db.provider.C3p0ConnectionProvider;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;
import com.melrivex.quicksilver.toolset.common.util.ExceptionUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

import java.util.List;
import java.util.Map;

public abstract class ToolRunner implements Runnable
{
  private ToolContext context;

  public ToolRunner(ToolContext context)
  {
    this.context = context;
  }

  /**
   * Every item is registered with one provider before ConnectionHome.initialize runs. Each item is
   * then checked in list order by opening a connection and closing it at once. The first failure
   * stops the loop with a QuitException naming that data source's id.
   */
  protected void initializeDataSource(List<DataSourceItem> dsModels, Map<String, String> args)
    throws QuitException
  {
    C3p0ConnectionProvider provider = new C3p0ConnectionProvider();
    for (DataSourceItem model : dsModels)
    {
      provider.addDataSource(model);
    }
    ConnectionHome.initialize(provider);

    for (DataSourceItem model : dsModels)
    {
      try
      {
        showMessage(I18nUtil.format("Ets.I18n.Sql.Connecting", model.getId()));
        ConnectionHome.getConnection(model.getId()).close();
      }
      catch (Exception e)
      {
        String message = I18nUtil.format("Ets.I18n.Sql.NotConnectable", model.getId(), e.getMessage());
        throw new QuitException(message, e);
      }
    }
  }

  public void showMessage(String message)
  {
    if (this.context.isGui()) {
      this.context.getProgressLabel().setMessage(message);
    } else {
      System.out.println(message);
    }
    LogUtil.debug(message);
  }

  protected void prepare()
  {
    prepare(null);
  }

  protected void prepare(String operation)
  {
    if (this.context.isGui())
    {
      this.context.getProgressLabel().show();
      this.context.getProgressLabel().setOperation(operation);
    }
    showMessage(I18nUtil.getText("Ets.I18n.Public.StartExecuting"));
  }

  protected void finish(String message)
  {
    finish(message, false);
  }

  protected void finish(String message, boolean hasLog)
  {
    // With hasLog, a second line pointing to the log is appended, so "Done" becomes "Done\n"
    // followed by that hint.
    if (hasLog) {
      message = message + "\n" + I18nUtil.getText("Ets.I18n.Public.ViewErrorInLog");
    }
    if (this.context.isGui())
    {
      this.context.getProgressLabel().hide();
      MessageUtil.info(this.context.getShell(), message);
    }
    else
    {
      CmdUtil.finish(message);
    }
  }

  protected void finish(Throwable e, String defaultMessageCode)
  {
    // Unlike the string overloads, this one logs the error with its exception before reporting the
    // derived message.
    String message = ExceptionUtil.getResultMessage(e, defaultMessageCode);
    LogUtil.error(message, e);
    if (this.context.isGui())
    {
      this.context.getProgressLabel().hide();
      MessageUtil.info(this.context.getShell(), message);
    }
    else
    {
      CmdUtil.finish(message);
    }
  }
}
