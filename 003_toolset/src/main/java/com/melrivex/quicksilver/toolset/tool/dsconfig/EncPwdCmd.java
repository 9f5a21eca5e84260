/*
 * Command-line entry that runs EncPwdRunner only after its parseArgs accepts the arguments.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig;

import com.melrivex.quicksilver.toolset.tool.dsconfig.thread.EncPwdRunner;

public class EncPwdCmd
{
  public static void main(String[] args)
    throws Exception
  {
    EncPwdRunner task = new EncPwdRunner();
    if (!task.parseArgs(args)) {
      return;
    }
    task.run();
  }
}
