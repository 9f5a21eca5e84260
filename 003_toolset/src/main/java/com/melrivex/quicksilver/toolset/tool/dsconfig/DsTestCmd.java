/*
 * Command-line entry for testing a data source: a DsTestEntry runs only if its argument parsing
 * returns true.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig;

import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.entry.DsTestEntry;

public class DsTestCmd
{
  public static void main(String[] args)
    throws Exception
  {
    String environmentPath = PathUtil.getEnvironmentPath();
    DsTestEntry task = new DsTestEntry(environmentPath);
    if (!task.parseArgs(args)) {
      return;
    }
    task.run();
  }
}
