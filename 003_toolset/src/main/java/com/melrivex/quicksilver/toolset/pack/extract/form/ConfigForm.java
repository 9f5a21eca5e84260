/*
 * Builds a step page for extraction and copies its choices into an ExtractContext. initialize lays
 * out a description, a home folder field with a browse button, an application server list shown
 * only when the context allows server selection, and a report solution list, all placed with
 * FormData attachments on the panel from BaseStepForm. fillInformation is called later with the
 * context: it alerts and returns false on the first empty field, otherwise stores the server type,
 * report solution and install path, then has the context load server properties.
 */
package com.melrivex.quicksilver.toolset.pack.extract.form;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.pack.common.form.BaseStepForm;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfigForm extends BaseStepForm {
    private Text pathBox;
    /**
     * Null when the context does not allow server selection; fillInformation reads it only after
     * checking isServerSelectable.
     */
    private Combo serverBox;
    private Combo reportBox;

    public ConfigForm(Composite parent, ExtractContext info) {
        initialize(parent, info);
    }

    @Override
    public Composite getPanel() {
        return panel;
    }

    protected void initialize(Composite parent, ExtractContext info) {
        super.initialize(parent);

        // Pixel inset applied to the left of the field labels and the right edge of the field
        // column.
        int margin = 16;

        Label topLabel = new Label(panel, SWT.WRAP);
        topLabel.setText(I18nUtil.getText("Ets.I18n.Extract.HomeFolderPageDescription"));
        FormData fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        topLabel.setLayoutData(fd);

        Label pathLabel = new Label(panel, SWT.WRAP);
        pathLabel.setText(I18nUtil.getText("Ets.I18n.Extract.HomeFolder"));
        fd = new FormData();
        fd.top = new FormAttachment(topLabel, 10, SWT.BOTTOM);
        fd.left = new FormAttachment(0, margin);
        pathLabel.setLayoutData(fd);

        pathBox = new Text(panel, SWT.BORDER);
        Button installFolderButton = new Button(panel, SWT.NONE);
        installFolderButton.setText(I18nUtil.getText("Ets.I18n.Button.SelectFile"));
        fd = new FormData();
        // Top and bottom are tied to the text box so the button matches its height; the text box
        // in turn stretches to 3 pixels left of the button.
        fd.top = new FormAttachment(pathBox, 0, SWT.TOP);
        fd.bottom = new FormAttachment(pathBox, 0, SWT.BOTTOM);
        fd.right = new FormAttachment(100, -margin);
        installFolderButton.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(pathLabel, 3, SWT.BOTTOM);
        fd.left = new FormAttachment(pathLabel, 0, SWT.LEFT);
        fd.right = new FormAttachment(installFolderButton, -3, SWT.LEFT);
        pathBox.setLayoutData(fd);
        installFolderButton.addSelectionListener(new FolderSelectButtonListener(pathBox));

        // Local Object that shadows the field and tracks the control the report label sits under:
        // the folder text box, or the server list once that is created; hence the cast below and
        // the explicit this.pathBox in the server label attachment.
        Object pathBox = this.pathBox;

        if (info.isServerSelectable()) {
            LogUtil.debug("create server box");
            Label serverLabel = new Label(panel, SWT.WRAP);
            serverLabel.setText(I18nUtil.getText("Ets.I18n.Extract.ApplicationServer"));
            fd = new FormData();
            fd.top = new FormAttachment(this.pathBox, 8, SWT.BOTTOM);
            fd.left = new FormAttachment(0, margin);
            serverLabel.setLayoutData(fd);

            serverBox = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
            fd = new FormData();
            fd.top = new FormAttachment(serverLabel, 3, SWT.BOTTOM);
            fd.left = new FormAttachment(serverLabel, 0, SWT.LEFT);
            fd.right = new FormAttachment(100, -margin);
            serverBox.setLayoutData(fd);
            serverBox.setItems(new String[] {"Tomcat", "WildFly"});
            // Preselects the first entry, which is also the type fillInformation stores when
            // server selection is off.
            serverBox.select(0);

            pathBox = serverBox;
        }

        Label reportLabel = new Label(panel, SWT.WRAP);
        reportLabel.setText(I18nUtil.getText("Ets.I18n.Extract.ReportSolution"));
        fd = new FormData();
        fd.top = new FormAttachment((Control) pathBox, 8, SWT.BOTTOM);
        fd.left = new FormAttachment(0, margin);
        reportLabel.setLayoutData(fd);

        reportBox = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
        fd = new FormData();
        fd.top = new FormAttachment(reportLabel, 3, SWT.BOTTOM);
        fd.left = new FormAttachment(reportLabel, 0, SWT.LEFT);
        fd.right = new FormAttachment(100, -margin);
        reportBox.setLayoutData(fd);
        reportBox.setItems(new String[] {"BIRT", "FineReport"});
        reportBox.select(0);
    }

    private class FolderSelectButtonListener extends SelectionAdapter {
        private Text folderBox;

        public FolderSelectButtonListener(Text folderBox) {
            this.folderBox = folderBox;
        }

        public void widgetSelected(SelectionEvent e) {
            // Opens a directory chooser starting at the current text; cancelling returns null and
            // leaves the text unchanged.
            DirectoryDialog dialog = new DirectoryDialog(panel.getShell());
            dialog.setFilterPath(folderBox.getText());
            String dir = dialog.open();
            if (dir != null) {
                folderBox.setText(dir);
            }
        }
    }

    public boolean fillInformation(ExtractContext info) {
        boolean isServerSelectable = info.isServerSelectable();

        // Checks run in screen order and stop at the first empty value, so only one alert is shown
        // per call.
        if (StringUtil.isEmpty(pathBox.getText())) {
            MessageUtil.alert(pathBox.getShell(), I18nUtil.getText("Ets.I18n.Extract.SelectHomeFolderAlert"));
            return false;
        }

        // The isServerSelectable test comes first so serverBox, null when the list was not built,
        // is never dereferenced in that case.
        if (isServerSelectable && StringUtil.isEmpty(serverBox.getText())) {
            MessageUtil.alert(pathBox.getShell(), I18nUtil.getText("Ets.I18n.Extract.SelectApplicationServerAlert"));
            return false;
        }

        if (StringUtil.isEmpty(reportBox.getText())) {
            MessageUtil.alert(reportBox.getShell(), I18nUtil.getText("Ets.I18n.Extract.SelectReportSolutionAlert"));
            return false;
        }

        info.setServerType(isServerSelectable? serverBox.getText().trim() : "Tomcat");
        info.setReportSolution(reportBox.getText().trim());
        // Only the path has trailing separators removed, after trimming whitespace;
        // loadServerProperty runs last, once server type, report solution and path are all stored.
        info.setInstallPath(FileUtil.trimTailSeparators(pathBox.getText().trim()));
        info.loadServerProperty();

        return true;
    }
}
