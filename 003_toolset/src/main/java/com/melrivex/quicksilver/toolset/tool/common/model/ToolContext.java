/*
 * Holds the paths and optional GUI handles shared by one tool run. The constructor derives every
 * path once from the home directory: the extension directory comes from ConfigUtil, config sits
 * under it, and datasource.xml sits under config. A GUI caller sets the shell and progress label
 * afterwards, and ToolRunner reads them only when isGui is true.
 */
package com.melrivex.quicksilver.toolset.tool.common.model;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.tool.common.form.ProgressLabel;
import com.melrivex.quicksilver.toolset.tool.common.util.ConfigUtil;

import org.eclipse.swt.widgets.Shell;

public class ToolContext
{
  private String homeDirectory;
  private String extensionDirectory;
  private String configDirectory;
  private String dataSourceFilePath;
  private ProgressLabel progressLabel;
  private Shell shell;

  public ToolContext(String homeDirectory)
  {
    this.homeDirectory = homeDirectory;
    this.extensionDirectory = ConfigUtil.getExtensionDirectory(homeDirectory);
    this.configDirectory = FileUtil.joinPath(new String[] { this.extensionDirectory, "config" });
    this.dataSourceFilePath = FileUtil.joinPath(new String[] { this.configDirectory, "datasource.xml" });
  }

  public String getHomeDirectory()
  {
    return this.homeDirectory;
  }

  public String getExtensionDirectory()
  {
    return this.extensionDirectory;
  }

  public String getConfigDirectory()
  {
    return this.configDirectory;
  }

  public String getDataSourceFilePath()
  {
    return this.dataSourceFilePath;
  }

  protected void setDataSourceFilePath(String path)
  {
    this.dataSourceFilePath = path;
  }

  /**
   * GUI mode depends only on the shell, so whoever sets a shell must also set the progress label,
   * because ToolRunner then uses the label without a null check.
   */
  public boolean isGui()
  {
    if (this.shell != null) {
      return true;
    }
    return false;
  }

  public ProgressLabel getProgressLabel()
  {
    return this.progressLabel;
  }

  public void setProgressLabel(ProgressLabel progressLabel)
  {
    this.progressLabel = progressLabel;
  }

  public Shell getShell()
  {
    return this.shell;
  }

  public void setShell(Shell shell)
  {
    this.shell = shell;
  }
}
