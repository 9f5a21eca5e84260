/*
 * Shows task progress as a status label above a scrolling list of rows. All updates go through
 * display.asyncExec, so worker threads may call them; each change is queued and runs later on the
 * UI thread, and the calling thread does not wait for it.
 */
package com.melrivex.quicksilver.toolset.pack.common.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ExecuteForm extends BaseStepForm {
	private Display display;
	private Label label;
	private List list;
	
	public ExecuteForm(Composite parent) {
		initialize(parent);
	}
	
	@Override
	public Composite getPanel() {
		return panel;
	}
	
	@Override
	protected void initialize(Composite parent) {
		super.initialize(parent);
		// The display is kept so the update methods can post to the UI thread from any thread.
		display = parent.getDisplay();
		
		label = new Label(panel, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		label.setLayoutData(fd);
		
		list = new List(panel, SWT.BORDER | SWT.V_SCROLL);
		list.setBackground(panel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		fd = new FormData();
		fd.top = new FormAttachment(label, 8, SWT.BOTTOM);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		list.setLayoutData(fd);
	}
	
	/**
	 * Returns at once; rows are removed only when the queued runnable runs on the UI thread.
	 */
	public void clear() {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				list.removeAll();
			}
		});
	}
	
	public void setLabelText(final String text) {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
			}
		});
	}
	
	/**
	 * When addToList is true, the text is also added to the list and the new last row is selected,
	 * which scrolls the list to it.
	 */
	public void setLabelText(final String text, final boolean addToList) {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
				if (addToList) {
					list.add(text);
					// getItemCount() - 1 is the index of the row just added.
					list.setSelection(list.getItemCount() - 1);
				}
			}
		});
	}
	
	/**
	 * Adds a row without changing the label and selects it, so the newest row stays in view.
	 */
	public void addListRow(final String text) {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				list.add(text);
				list.setSelection(list.getItemCount() - 1);
			}
		});
	}
}
