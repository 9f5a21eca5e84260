/*
 * Wizard step that asks for the folder of the existing installation and hands it to the upgrade
 * context. initialize lays out a description label, a caption, a text box and a browse button on
 * the panel with FormLayout attachments, and the button's listener fills the box from a directory
 * dialog. fillInformation later checks the box and, when it names a directory, stores it as the
 * install path.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.form;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.pack.common.form.BaseStepForm;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FolderForm extends BaseStepForm {

    private Text installFolderBox;

    /**
     * Builds the widgets at once, so getPanel returns a filled panel right after construction.
     */
    public FolderForm(Composite parent) {
        initialize(parent);
    }

    @Override
    public Composite getPanel() {
        return this.panel;
    }

    @Override
    protected void initialize(Composite parent) {
        super.initialize(parent);
        // The margin indents the caption by 16 pixels and keeps the button 16 pixels from the
        // right edge.
        int margin = 16;
        Label topLabel = new Label(panel, SWT.WRAP);
        topLabel.setText(I18nUtil.getText("Ets.I18n.Upgrade.HomeFolderPageDescription"));
        FormData fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.left = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        topLabel.setLayoutData(fd);

        Label installFolderLabel = new Label(panel, SWT.WRAP);
        installFolderLabel.setText(I18nUtil.getText("Ets.I18n.Upgrade.HomeFolder"));
        fd = new FormData();
        fd.top = new FormAttachment(topLabel, 20, SWT.BOTTOM);
        fd.left = new FormAttachment(0, margin);
        installFolderLabel.setLayoutData(fd);

        // The box is created before the button but gets its layout data after it, because its
        // right edge attaches to the button's left edge minus 3 pixels, while the button takes its
        // top and bottom from the box.
        installFolderBox = new Text(panel, SWT.BORDER);
        Button installFolderButton = new Button(panel, SWT.NONE);
        installFolderButton.setText(I18nUtil.getText("Ets.I18n.Button.SelectFile"));
        fd = new FormData();
        fd.top = new FormAttachment(installFolderBox, 0, SWT.TOP);
        fd.bottom = new FormAttachment(installFolderBox, 0, SWT.BOTTOM);
        fd.right = new FormAttachment(100, -margin);
        installFolderButton.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(installFolderLabel, 3, SWT.BOTTOM);
        fd.left = new FormAttachment(installFolderLabel, 0, SWT.LEFT);
        fd.right = new FormAttachment(installFolderButton, -3, SWT.LEFT);
        installFolderBox.setLayoutData(fd);

        installFolderButton.addSelectionListener(new FolderSelectButtonListener(installFolderBox));
    }

    private class FolderSelectButtonListener extends SelectionAdapter {

        private Text folderBox;

        public FolderSelectButtonListener(Text folderBox) {
            this.folderBox = folderBox;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The dialog opens at the folder now in the box; a cancelled dialog returns null and
            // leaves the text unchanged.
            DirectoryDialog dialog = new DirectoryDialog(panel.getShell());
            dialog.setFilterPath(folderBox.getText());
            String dir = dialog.open();
            if (dir != null) {
                folderBox.setText(dir);
            }
        }

    }

    /**
     * Returns false after an alert when the text is not an existing directory, which includes an
     * empty text. Otherwise trailing separators are trimmed before setInstallPath, which in
     * UpgradeContext also loads parameters and sets system properties from that path.
     */
    public boolean fillInformation(UpgradeContext info) {
        if (!new File(this.installFolderBox.getText()).isDirectory()) {
            MessageUtil.alert(this.installFolderBox.getShell(), I18nUtil.getText("Ets.I18n.Upgrade.InvalidHomeFolder"));
            return false;
        }
        info.setInstallPath(FileUtil.trimTailSeparators(this.installFolderBox.getText()));
        return true;
    }

}
