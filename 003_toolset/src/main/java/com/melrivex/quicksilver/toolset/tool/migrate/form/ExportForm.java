/*
 * SWT panel that gathers export settings. The constructor builds a two-column grid of labels and
 * controls, then loads the given data source config file. Loading a file, from the constructor or
 * from the file button, swaps the checkboxes in dataSourcePanel for one checkbox per configured
 * data source and keeps the config in dsConfig. getExportModel later reads that config and every
 * widget into an ExportModel. It returns null after showing an alert when the row count is not a
 * valid int or no data source is checked.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.form;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LayoutUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportForm {
	private Composite panel;
	/**
	 * Holds only check buttons, one per data source id with the id as its text; getExportModel
	 * relies on both facts.
	 */
	private Composite dataSourcePanel;
	private Text fileBox;
	private Text maxRowBox;
	private Text exportBox;
	private Text ignoreBox;
	private Button isSingleBox;
	private Button generateDropBox;
	private Button viewAsTableBox;
	private Button abortOnErrorBox;
	/**
	 * Replaced only when a config file loads; a failed load leaves the previous config and
	 * checkboxes in place.
	 */
	private DataSourceConfig dsConfig;

	public ExportForm(Composite parent, String configFilePath) {
		// initialize must run first, because setConfigFile uses dataSourcePanel and fileBox.
		this.initialize(parent);
		this.setConfigFile(configFilePath);
	}

	public Composite getPanel() {
		return panel;
	}

	/**
	 * Callers must handle null, which means an alert was already shown and there is nothing to
	 * export.
	 */
	public ExportModel getExportModel() {
		ExportModel model = new ExportModel();

		String maxRowText = maxRowBox.getText();
		// An empty box leaves maxRowCount at its default of 0. Text like "10a", or a number past
		// int range such as "3000000000", makes parseInt throw and triggers the alert.
		if (!StringUtil.isEmpty(maxRowText)) {
			try {
				model.setMaxRowCount(Integer.parseInt(maxRowText));
			} catch (Exception e) {
				MessageUtil.alert(panel.getShell(),I18nUtil.format("Ets.I18n.Export.InvalidNumber",maxRowText));
				return null;
			}
		}

		List<String> dataSourceIds = new ArrayList<String>();
		for (Control c : dataSourcePanel.getChildren()) {
			// The cast holds because setConfigFile adds only SWT.CHECK buttons to this panel.
			Button box = (Button) c;
			if (box.getSelection()) {
				dataSourceIds.add(box.getText());
			}
		}
		// With no config loaded the panel has no boxes, so this check also returns before a null
		// dsConfig could reach the model.
		if (dataSourceIds.isEmpty()) {
			MessageUtil.alert(panel.getShell(),I18nUtil.getText("Ets.I18n.Export.SelectDataSourceAlert"));
			return null;
		}
		model.setDataSourceConfig(dsConfig);
		model.setDataSourceIds(dataSourceIds);

		model.setSingleFile(isSingleBox.getSelection());
		model.setGenerateDrop(generateDropBox.getSelection());
		model.setViewAsTable(viewAsTableBox.getSelection());
		model.setAbortOnError(abortOnErrorBox.getSelection());
		// The raw multi-line text is passed on, and ExportModel splits it into one table per line.
		model.setExportTables(exportBox.getText());
		model.setIgnoredTables(ignoreBox.getText());
		return model;
	}

	private void initialize(Composite parent) {
		// create panel
		panel = new Composite(parent, SWT.NULL);
		// Two columns, one for labels and one for controls; the description below spans both.
		GridLayout panelLayout = LayoutUtil.createGridLayout(2, false);
		panelLayout.verticalSpacing = 12;
		panel.setLayout(panelLayout);

		// description
		GridData descData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 2, 1);
		descData.widthHint = 470;
		Label desc = new Label(panel, SWT.WRAP);
		desc.setText(I18nUtil.getText("Ets.I18n.Export.ReadManual"));
		desc.setLayoutData(descData);

		// data source file
		GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		Label label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getText("Ets.I18n.Export.DataSourceConfigFile"));
		label.setLayoutData(labelData);

		Composite container = new Composite(panel, SWT.NULL);
		GridData controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		container.setLayoutData(controlData);
		container.setLayout(new FormLayout());

		fileBox = new Text(container, SWT.BORDER);
		Button fileButton = new Button(container, SWT.NULL);
		fileButton.setText(I18nUtil.getText("Ets.I18n.Button.SelectFile"));

		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		// The text field runs from the left edge to 3 pixels before the button, so it absorbs any
		// extra width.
		formData.right = new FormAttachment(fileButton, -3, SWT.LEFT);
		fileBox.setLayoutData(formData);

		formData = new FormData();
		// The button takes the text field's top and bottom, so both share a height, and it is
		// pinned to the right edge.
		formData.top = new FormAttachment(fileBox, 0, SWT.TOP);
		formData.bottom = new FormAttachment(fileBox, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(100);
		fileButton.setLayoutData(formData);
		fileButton.addSelectionListener(new FileSelectButtonListener());

		// row per table
		labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getText("Ets.I18n.Export.RowsPerTable"));
		label.setLayoutData(labelData);

		container = new Composite(panel, SWT.NULL);
		controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		container.setLayoutData(controlData);
		container.setLayout(new FillLayout());

		maxRowBox = new Text(container, SWT.BORDER);

		// datasource
		labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		labelData.verticalAlignment = GridData.CENTER;
		label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getText("Ets.I18n.Export.DataSourceToExport"));
		label.setLayoutData(labelData);

		// Starts empty; setConfigFile fills it with checkboxes stacked by FormAttachment.
		dataSourcePanel = new Composite(panel, SWT.NULL);
		controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		dataSourcePanel.setLayoutData(controlData);
		dataSourcePanel.setLayout(new FormLayout());

		// option
		labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getText("Ets.I18n.Export.Option"));
		label.setLayoutData(labelData);

		container = new Composite(panel, SWT.NULL);
		controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		container.setLayoutData(controlData);
		container.setLayout(new FormLayout());

		isSingleBox = new Button(container,SWT.CHECK);
		generateDropBox = new Button(container,SWT.CHECK);
		viewAsTableBox = new Button(container,SWT.CHECK);
		abortOnErrorBox = new Button(container,SWT.CHECK);
		isSingleBox.setText(I18nUtil.getText("Ets.I18n.Export.ToSingleFile"));
		generateDropBox.setText(I18nUtil.getText("Ets.I18n.Export.GenerateDropStatement"));
		viewAsTableBox.setText(I18nUtil.getText("Ets.I18n.Export.ViewAsTable"));
		abortOnErrorBox.setText(I18nUtil.getText("Ets.I18n.Export.StopOnError"));

		// isSingleBox has no layout data and stays at the top; each later box is attached 3 pixels
		// below the one before it.
		formData = new FormData();
		formData.top = new FormAttachment(isSingleBox, 3);
		generateDropBox.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(generateDropBox, 3);
		viewAsTableBox.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(viewAsTableBox, 3);
		abortOnErrorBox.setLayoutData(formData);

		// tables to export
		labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getLinesText("Ets.I18n.Export.TablesExport"));
		label.setLayoutData(labelData);

		// A multi-line box because each line names one table.
		exportBox = new Text(panel, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		controlData.heightHint = 86;
		exportBox.setLayoutData(controlData);

		// ignored tables
		labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		labelData.widthHint = 100;
		label = new Label(panel, SWT.WRAP);
		label.setText(I18nUtil.getText("Ets.I18n.Export.TablesNotExport"));
		label.setLayoutData(labelData);

		ignoreBox = new Text(panel, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		controlData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		controlData.widthHint = 350;
		controlData.heightHint = 86;
		ignoreBox.setLayoutData(controlData);
	}

	private void setConfigFile(String filePath) {
		try {
			// An empty path does nothing, so the panel can open with no data sources listed.
			if (!StringUtil.isEmpty(filePath)) {
				Map<String, String> args = ContextUtil.getArguments(filePath);
				// The load comes before the old checkboxes are disposed, so if it throws, the
				// previous list and dsConfig stay as they were.
				dsConfig = DataSourceConfigManager.load(filePath, args);

				// The old boxes are disposed so that a reload does not add duplicates to the list.
				for (Control c : dataSourcePanel.getChildren()) {
				  c.dispose();
				}
				dataSourcePanel.pack();

				Button previous = null;
				for (DataSourceItem ds : dsConfig.getItems()) {
					dataSourcePanel.setLayout(new FormLayout());
					Button box = new Button(dataSourcePanel,SWT.CHECK);
					box.setText(ds.getId());

					// The first data source is checked by default and sits at the top; each later
					// box is attached 3 pixels below the one before it.
					if (previous == null) {
						box.setSelection(true);
					} else {
						FormData formData = new FormData();
						formData.top = new FormAttachment(previous, 3);
						box.setLayoutData(formData);
					}
					previous = box;
				}
				// Packing resizes the panel to fit however many boxes were just added.
				dataSourcePanel.pack();
				fileBox.setText(filePath == null ? "" : filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtil.alert(panel.getShell(), I18nUtil.getText("Ets.I18n.Export.InvalidDataSourceConfigFile"));
		}
	}

	private class FileSelectButtonListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// A single-selection open dialog limited to .xml files, starting from the path
			// currently shown in the text box.
			FileDialog dialog = new FileDialog(panel.getShell(),SWT.OPEN|SWT.SINGLE);
			dialog.setFilterPath(fileBox.getText());
			dialog.setFilterExtensions(new String[] {"*.xml"});
			String filePath = dialog.open();
			// open returns null when the dialog is cancelled, and then the current config stays as
			// it is.
			if (filePath != null) {
				setConfigFile(filePath);
			}
		}
	}

}
