/*
 * Exposes a window's progress label to code that reports tool progress.
 */
package com.melrivex.quicksilver.toolset.tool.common.shell;

import com.melrivex.quicksilver.toolset.tool.common.form.ProgressLabel;

public abstract interface ProgressWindow
{
  public abstract ProgressLabel getProgressLabel();
}
