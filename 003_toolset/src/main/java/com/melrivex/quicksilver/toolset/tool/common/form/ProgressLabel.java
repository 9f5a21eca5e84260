/*
 * Wraps an SWT label as a hidden, full-width status strip that callers show, fill with text and
 * hide again. show, hide and setMessage post their work with asyncExec, so worker threads may call
 * them. Each of them returns before the display thread applies the change. The operation string is
 * a plain field and never goes through the display.
 */
package com.melrivex.quicksilver.toolset.tool.common.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ProgressLabel
{
  private Label label;
  private String operation;

  public ProgressLabel(Composite parent)
  {
    this.initialize(parent);
  }

  private void initialize(Composite parent)
  {
    // Display.getCurrent() is null off a UI thread, so the label must be constructed on the
    // display thread.
    final Color color = new Color(Display.getCurrent(), 255, 255, 200);
    this.label = new Label(parent, SWT.WRAP | SWT.BORDER);
    this.label.setBackground(color);
    this.label.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        color.dispose();
      }
    });
    // Attachments at 0 and 100 percent stretch the label across the parent's full width.
    FormData fd = new FormData();
    fd.left = new FormAttachment(0);
    fd.right = new FormAttachment(100);
    fd.height = 42;
    this.label.setLayoutData(fd);
    this.label.setVisible(false);
  }

  public Shell getShell()
  {
    return this.label.getShell();
  }

  public boolean isVisible()
  {
    return this.label.isVisible();
  }

  public void show()
  {
    this.label.getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        ProgressLabel.this.label.setVisible(true);
        // Packing resizes the shell to fit the now visible label; hide packs again to shrink it
        // back.
        ProgressLabel.this.label.getShell().pack();
      }
    });
  }

  public void hide()
  {
    this.label.getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        ProgressLabel.this.label.setVisible(false);
        ProgressLabel.this.label.getShell().pack();
      }
    });
  }

  public void setMessage(final String message)
  {
    this.label.getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        ProgressLabel.this.label.setText(message);
      }
    });
  }

  public String getOperation()
  {
    return this.operation;
  }

  public void setOperation(String operation)
  {
    this.operation = operation;
  }
}
