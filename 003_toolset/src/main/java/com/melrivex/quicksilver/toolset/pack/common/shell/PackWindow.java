/*
 * Window behind a pack run: its shell parents dialogs, finish reports the outcome, and it exposes
 * the execute form.
 */
package com.melrivex.quicksilver.toolset.pack.common.shell;

import com.melrivex.quicksilver.toolset.pack.common.form.ExecuteForm;

import org.eclipse.swt.widgets.Shell;

public abstract class PackWindow {

	public abstract Shell getShell();

	public abstract void finish(boolean success);

	public abstract ExecuteForm getExecuteForm();
}
