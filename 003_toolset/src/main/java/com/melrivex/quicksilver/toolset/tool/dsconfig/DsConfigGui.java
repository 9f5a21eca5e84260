/*
 * Starts the data source configuration window. It sets up logging and messages, then builds a
 * context from the environment path and opens the window. Any exception is logged, printed and
 * passed to StarterUtil.stop with status 1.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsConfigContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.shell.DsConfigWindow;

public class DsConfigGui
{
  public static final String LOGO = "com/melrivex/quicksilver/toolset/tool/dsconfig/image/DsConfig.png";
  public static final int FORM_COLUMN_SPACING = 20;
  public static final int FORM_LABEL_WIDTH = 100;
  public static final int FORM_CONTROL_WIDTH = 172;
  public static final int FORM_COLUMN_COUNT = 2;
  /**
   * A column's width is the label width plus the control width: 100 + 172 = 272.
   */
  public static final int FORM_COLUMN_WIDTH = 272;
  public static final int FORM_WIDTH = 548;

  public static void main(String[] args)
  {
    try
    {
      String toolPath = PathUtil.getToolPath();

      // Logging is initialized first so that failures in the later steps can still be logged in
      // the catch.
      LogUtil.initialize(toolPath, "DsConfig");
      I18nUtil.initialize();

      String environmentPath = PathUtil.getEnvironmentPath();
      DsConfigContext context = new DsConfigContext(environmentPath);
      new DsConfigWindow(context).open();
    }
    catch (Exception e)
    {
      LogUtil.error("Failed to open the dsconfig window.", e);
      e.printStackTrace();
      StarterUtil.stop(1);
    }
  }
}
