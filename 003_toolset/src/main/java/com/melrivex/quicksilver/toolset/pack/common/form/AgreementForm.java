/*
 * Builds a wizard step showing wrapped intro text, a read-only scrolling license text and an agree
 * checkbox pinned to the bottom. The license box stretches between the intro and the checkbox, and
 * callers read the checkbox or listen to it to decide whether the step may go on.
 */
package com.melrivex.quicksilver.toolset.pack.common.form;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AgreementForm extends BaseStepForm {
	private Button agreeBox;
	
	public AgreementForm(Composite parent, String topText, String license) {
		initialize(parent, topText, license);
	}
	
	@Override
	public Composite getPanel() {
		return panel;
	}
	
	/**
	 * super.initialize must run first, because it supplies the panel that every widget here is
	 * created in.
	 */
	protected void initialize(Composite parent, String topText, String license) {
		super.initialize(parent);
		
		Label topLabel = new Label(panel, SWT.WRAP);
		topLabel.setText(topText);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		topLabel.setLayoutData(fd);
		
		// The checkbox is created before the license box because the license box's bottom edge is
		// attached to it; only its bottom is set, so it sits at the panel's bottom edge.
		fd = new FormData();
		fd.bottom = new FormAttachment(100, 0);
		agreeBox = new Button(panel, SWT.CHECK);
		agreeBox.setText(I18nUtil.getText("Ets.I18n.License.Agree"));
		agreeBox.setLayoutData(fd);
		
		Text licenseBox = new Text(panel, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		licenseBox.setText(license);
		fd = new FormData();
		// The license box starts 8 pixels below the intro and ends 8 pixels above the checkbox,
		// growing with the panel.
		fd.top = new FormAttachment(topLabel, 8, SWT.BOTTOM);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(agreeBox, -8, SWT.TOP);
		licenseBox.setLayoutData(fd);
	}
	
	public boolean isAgreed() {
		return agreeBox.getSelection();
	}
	
	/**
	 * Adds a listener without removing earlier ones, so each call adds another.
	 */
	public void setAgreeBoxSelectionListener(SelectionListener listener) {
		agreeBox.addSelectionListener(listener);
	}
}
