package com.melrivex.quicksilver.toolset.pack.common.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The base of the wizard step pages. Each page is a panel with a form layout that fills the
 * shell above the row of wizard buttons; the window shows one page at a time.<br>
 * Written for this project; the commit lacked this class.
 */
public abstract class BaseStepForm {

	/**
	 * Space, in pixels, left below the panel for the wizard buttons and the gap above them.
	 */
	private static final int BUTTON_AREA_HEIGHT = 44;

	/**
	 * The page panel. Subclasses add their controls to it with FormData.
	 */
	protected Composite panel;

	/**
	 * Returns the page panel.
	 * 
	 * @return the panel
	 */
	public abstract Composite getPanel();

	/**
	 * Creates the panel in the parent, which must use a FormLayout (the wizard shell does). The
	 * panel spans the parent's width and ends above the buttons at the bottom.
	 * 
	 * @param parent the wizard shell
	 */
	protected void initialize(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new FormLayout());
		FormData fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100, -BUTTON_AREA_HEIGHT);
		panel.setLayoutData(fd);
	}

	/**
	 * Shows or hides the page.
	 * 
	 * @param visible whether the page is shown
	 */
	public void setVisible(boolean visible) {
		panel.setVisible(visible);
	}
}
