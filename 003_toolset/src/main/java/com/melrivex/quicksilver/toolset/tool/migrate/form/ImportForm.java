/*
 * Builds the SWT panel where the user sets up an import: a data source configuration XML file, a
 * data directory, which data sources to import, and whether to stop on error. The constructor
 * first lays out the widgets. It then loads the configuration named by the ImportContext, which
 * creates one checkbox per configured data source id, and fills in the directory from the
 * context's home directory. The file button reloads the configuration through the same routine and
 * rebuilds the checkboxes. The folder button only changes the directory text. getImportModel reads
 * the widgets back, checks them, and returns an ImportModel, or shows an alert and returns null.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.form;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LayoutUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ImportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.util.ImportUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportForm
{
    /**
     * Root composite handed out by getPanel; its shell is the parent for every dialog and alert
     * this form opens.
     */
    private Composite panel;
    /**
     * Holds only data source checkboxes. getImportModel casts every child to Button and uses its
     * label text as a data source id.
     */
    private Composite dataSourcePanel;
    private Text dsFileBox;
    private Text dataFolderBox;
    private Button abortOnErrorBox;
    /**
     * Last configuration that loaded successfully. Checkboxes exist only after a load, so while
     * this is still null getImportModel finds nothing selected and returns null.
     */
    private DataSourceConfig dsConfig;

    /**
     * initialize must run before setConfigFile, which fills dataSourcePanel and dsFileBox. The
     * IOException comes from resolving the canonical path of the default directory.
     */
    public ImportForm(Composite parent, ImportContext context) throws IOException
    {
        initialize(parent);
        setConfigFile(context.getDataSourceFilePath());
        File defaultDirectory = ImportUtil.getDefaultDataDirectory(context.getHomeDirectory());
        // With no default directory the box stays empty, and getImportModel will reject it until
        // the user picks a folder.
        if (defaultDirectory != null)
        {
            dataFolderBox.setText(defaultDirectory.getCanonicalPath());
        }
    }

    public Composite getPanel()
    {
        return panel;
    }

    /**
     * @return null if invalid data exist
     */
    public ImportModel getImportModel()
    {
        ImportModel model = new ImportModel();
        // Checked boxes become ids in child order, which is the configuration's item order. For
        // example, with items A, B and C and only A and C checked, the list is [A, C].
        List<String> dataSourceIds = new ArrayList<String>();
        for (Control c : dataSourcePanel.getChildren())
        {
            Button box = (Button)c;
            if (box.getSelection())
            {
                dataSourceIds.add(box.getText());
            }
        }
        // Only the first failing check is reported: the data source selection is checked before
        // the directory.
        if (dataSourceIds.isEmpty())
        {
            MessageUtil.alert(panel.getShell(), I18nUtil.getText("Ets.I18n.Import.SelectDataSourceAlert"));
            return null;
        }
        // The directory is checked against the file system when the model is requested, not when
        // it is typed or chosen.
        if (!FileUtil.dirExists(dataFolderBox.getText()))
        {
            String message = I18nUtil.format("Ets.I18n.Import.DataDirectoryNotExist", dataFolderBox.getText());
            MessageUtil.alert(panel.getShell(), message);
            return null;
        }
        // The model gets the loaded configuration, so getDataSources can later resolve the
        // selected ids against it.
        model.setDataSourceConfig(dsConfig);
        model.setDataSourceIds(dataSourceIds);
        model.setDirectory(dataFolderBox.getText());
        model.setAbortOnError(abortOnErrorBox.getSelection());
        return model;
    }

    private void initialize(Composite parent)
    {
        // Two-column grid: a label on the left and its control on the right, with the description
        // spanning both columns.
        panel = new Composite(parent, SWT.NULL);
        GridLayout panelLayout = LayoutUtil.createGridLayout(2, false);
        panelLayout.verticalSpacing = 12;
        panel.setLayout(panelLayout);

        GridData descData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 2, 1);
        // The width hint gives the wrapping label a preferred width, so long text breaks into
        // lines instead of widening the panel.
        descData.widthHint = 470;
        Label desc = new Label(panel, SWT.WRAP);
        desc.setText(I18nUtil.getText("Ets.I18n.Import.ReadManual"));
        desc.setLayoutData(descData);

        GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
        labelData.widthHint = 100;
        Label label = new Label(panel, SWT.WRAP);
        label.setText(I18nUtil.getText("Ets.I18n.Export.DataSourceConfigFile"));
        label.setLayoutData(labelData);
        Composite container = new Composite(panel, SWT.NULL);
        GridData controlData = new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1);
        controlData.widthHint = 350;
        container.setLayoutData(controlData);
        container.setLayout(new FormLayout());

        dsFileBox = new Text(container, SWT.BORDER);
        Button fileButton = new Button(container, SWT.NONE);
        fileButton.setText(I18nUtil.getText("Ets.I18n.Button.SelectFile"));
        // The text box stretches from the left edge to 3 pixels before the button. The button is
        // pinned to the right edge and matched to the box's top and bottom so both share one
        // height.
        FormData formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(fileButton, -3, SWT.LEFT);
        dsFileBox.setLayoutData(formData);
        formData = new FormData();
        formData.top = new FormAttachment(dsFileBox, 0, SWT.TOP);
        formData.bottom = new FormAttachment(dsFileBox, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(100);
        fileButton.setLayoutData(formData);
        fileButton.addSelectionListener(new FileSelectButtonListener());

        labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
        labelData.widthHint = 100;
        labelData.verticalAlignment = GridData.CENTER;
        label = new Label(panel, SWT.WRAP);
        label.setText(I18nUtil.getText("Ets.I18n.Import.DataDirectory"));
        label.setLayoutData(labelData);
        container = new Composite(panel, SWT.NULL);
        controlData = new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1);
        controlData.widthHint = 350;
        container.setLayoutData(controlData);
        container.setLayout(new FormLayout());

        dataFolderBox = new Text(container, SWT.BORDER);
        Button dataFolderButton = new Button(container, SWT.NONE);
        dataFolderButton.setText(I18nUtil.getText("Ets.I18n.Button.SelectFile"));
        formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(dataFolderButton, -3, SWT.LEFT);
        dataFolderBox.setLayoutData(formData);
        formData = new FormData();
        formData.top = new FormAttachment(dataFolderBox, 0, SWT.TOP);
        formData.bottom = new FormAttachment(dataFolderBox, 0, SWT.BOTTOM);
        formData.right = new FormAttachment(100);
        dataFolderButton.setLayoutData(formData);
        dataFolderButton.addSelectionListener(new FolderSelectButtonListener());

        labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
        labelData.widthHint = 100;
        labelData.verticalAlignment = GridData.CENTER;
        label = new Label(panel, SWT.WRAP);
        label.setText(I18nUtil.getText("Ets.I18n.Import.DataSourceToImport"));
        label.setLayoutData(labelData);
        // Starts empty; setConfigFile adds the checkboxes once a configuration loads.
        dataSourcePanel = new Composite(panel, SWT.NULL);
        controlData = new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1);
        controlData.widthHint = 350;
        dataSourcePanel.setLayoutData(controlData);
        dataSourcePanel.setLayout(new FormLayout());

        labelData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
        labelData.widthHint = 100;
        label = new Label(panel, SWT.WRAP);
        label.setText(I18nUtil.getText("Ets.I18n.Import.Option"));
        label.setLayoutData(labelData);
        container = new Composite(panel, SWT.NULL);
        controlData = new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1);
        controlData.widthHint = 350;
        container.setLayoutData(controlData);
        container.setLayout(new FormLayout());

        // With no layout data, FormLayout places the checkbox at the top-left of its container.
        abortOnErrorBox = new Button(container, SWT.CHECK);
        abortOnErrorBox.setText(I18nUtil.getText("Ets.I18n.Export.StopOnError"));
    }

    private void setConfigFile(String filePath)
    {
        try
        {
            // An empty path changes nothing and raises no alert, so the form keeps its current
            // state.
            if (!StringUtil.isEmpty(filePath))
            {
                Map<String, String> args = ContextUtil.getArguments(filePath);
                // If loading throws, the old configuration and checkboxes stay in place because
                // the assignment and the disposal below are never reached. The catch then shows
                // the alert.
                dsConfig = DataSourceConfigManager.load(filePath, args);
                // Old checkboxes are disposed so that getImportModel cannot pick up ids from a
                // previously loaded file.
                for (Control c : dataSourcePanel.getChildren())
                {
                    c.dispose();
                }
                dataSourcePanel.pack();
                Button previous = null;
                for (DataSourceItem ds : dsConfig.getItems())
                {
                    dataSourcePanel.setLayout(new FormLayout());
                    Button box = new Button(dataSourcePanel, SWT.CHECK);
                    box.setText(ds.getId());
                    // Only the first checkbox starts checked. It has no layout data, so it sits at
                    // the top, and each later box is attached 3 pixels below the one before. For
                    // example, items X, Y and Z give X checked at the top, with Y and Z unchecked
                    // and stacked beneath it.
                    if (previous == null)
                    {
                        box.setSelection(true);
                    }
                    else
                    {
                        FormData formData = new FormData();
                        formData.top = new FormAttachment(previous, 3);
                        box.setLayoutData(formData);
                    }
                    previous = box;
                }
                // Resizes the panel to fit the new set of checkboxes.
                dataSourcePanel.pack();
                // The path box is updated only after a successful load, so it always names the
                // file behind the current checkboxes.
                dsFileBox.setText(filePath == null ? "" : filePath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MessageUtil.alert(panel.getShell(), I18nUtil.getText("Ets.I18n.Export.InvalidDataSourceConfigFile"));
        }
    }

    /**
     * Opens a single-file dialog limited to *.xml, starting at the current path box text.
     * Cancelling returns null and leaves the form unchanged.
     */
    private class FileSelectButtonListener extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent e)
        {
            FileDialog dialog = new FileDialog(panel.getShell(), SWT.OPEN | SWT.SINGLE);
            dialog.setFilterPath(dsFileBox.getText());
            dialog.setFilterExtensions(new String[] {"*.xml"});
            String filePath = dialog.open();
            if (filePath != null)
            {
                setConfigFile(filePath);
            }
        }
    }

    private class FolderSelectButtonListener extends SelectionAdapter
    {
        /**
         * Only the text changes here; the folder is not checked until getImportModel.
         */
        public void widgetSelected(SelectionEvent e)
        {
            DirectoryDialog dialog = new DirectoryDialog(panel.getShell());
            dialog.setFilterPath(dataFolderBox.getText());
            String directory = dialog.open();
            if (directory != null)
            {
                dataFolderBox.setText(directory);
            }
        }
    }
}
