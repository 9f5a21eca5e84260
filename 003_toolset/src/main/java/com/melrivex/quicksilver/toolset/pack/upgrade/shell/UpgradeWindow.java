/*
 * Runs a three-step SWT wizard (license agreement, target folder, execution) that drives an
 * upgrade from the GUI. All three forms share the shell, and refreshButtons shows only the one at
 * formIndex while the Previous and Next buttons move that index. Stepping onto the execute step
 * starts UpgradeGuiTask on a new thread that shares the same context. That task reports back
 * through finish, which queues the state change onto the UI thread. The constructor builds
 * everything; open then runs the event loop until the shell is disposed.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.shell;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.ImageUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.pack.common.form.AgreementForm;
import com.melrivex.quicksilver.toolset.pack.common.form.BaseStepForm;
import com.melrivex.quicksilver.toolset.pack.common.form.ExecuteForm;
import com.melrivex.quicksilver.toolset.pack.common.shell.PackWindow;
import com.melrivex.quicksilver.toolset.pack.upgrade.form.FolderForm;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.task.UpgradeGuiTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Upgrade window of graphical interface.
 * 
 */
public class UpgradeWindow extends PackWindow {
    private Display display;
    private Shell shell;

    private UpgradeContext context;

    /**
     * Indexed by the *_INDEX constants; refreshButtons makes only forms[formIndex] visible.
     */
    private BaseStepForm forms[] = new BaseStepForm[3];
    /**
     * Stays within 0..2 because Previous is hidden at 0 and Next is disabled at EXECUTE_INDEX.
     */
    private int formIndex = 0;
    private static final int AGREEMENT_INDEX = 0;
    private static final int FOLDER_INDEX = 1;
    private static final int EXECUTE_INDEX = 2;

    private AgreementForm agreementForm;
    private FolderForm folderForm;
    private ExecuteForm executeForm;

    private Button prevButton;
    private Button nextButton;
    private Button quitButton;

    /**
     * True from the moment the worker thread starts until finish runs or Quit is used. While it is
     * true, Previous is disabled and closing asks for confirmation.
     */
    private boolean executing = false;
    /**
     * Set by finish; once true, Previous stays disabled so the upgrade cannot be run again.
     */
    private boolean success = false;

    /**
     * Create upgrade window.
     * 
     * @param context
     */
    public UpgradeWindow(UpgradeContext context) {
        this.context = context;
        // Lets the worker task reach finish and getExecuteForm through context.getWindow().
        context.setWindow(this);

        initialize();
    }

    protected void initialize() {
        // Create display and shell.
        this.display = Display.getDefault();

        // Layout.
        FormLayout mainLayout = new FormLayout();
        mainLayout.marginWidth = 8;
        mainLayout.marginHeight = 8;

        // Created before the forms and buttons because each of them uses the shell as its parent.
        this.shell = new Shell(display, 128);
        this.shell.setText(I18nUtil.getText("Ets.I18n.Upgrade.DialogTitle"));
        this.shell.setImage(ImageUtil.load(display, "com/melrivex/quicksilver/toolset/pack/upgrade/image/Upgrade.png"));
        this.shell.setLayout(mainLayout);
        this.shell.setSize(480, 360);
        // Sends window-manager close requests through canClose, the same check the Quit button
        // uses.
        this.shell.addListener(SWT.Close, new CloseListener());

        // Forms.
        String licenseTopText = I18nUtil.getText("Ets.I18n.Upgrade.LicenseTopText");
        String licenseText = I18nUtil.getParagraph("Ets.I18n.Upgrade.LicenseText");
        // Each form is stored in the array for show and hide handling, and in a typed field for
        // its specific methods.
        this.forms[AGREEMENT_INDEX] = this.agreementForm = new AgreementForm(shell, licenseTopText, licenseText);
        this.forms[FOLDER_INDEX] = this.folderForm = new FolderForm(shell);
        this.forms[EXECUTE_INDEX] = this.executeForm = new ExecuteForm(shell);
        // Ticking the agree box re-evaluates Next at once, so it becomes enabled as soon as the
        // license is agreed.
        this.agreementForm.setAgreeBoxSelectionListener(new LicenseAgreeBoxListener());

        // Buttons.
        this.prevButton = new Button(shell, SWT.PUSH);
        this.nextButton = new Button(shell, SWT.PUSH);
        this.quitButton = new Button(shell, SWT.PUSH);
        this.prevButton.setText(I18nUtil.getText("Ets.I18n.Button.PreviousStep"));
        this.nextButton.setText(I18nUtil.getText("Ets.I18n.Button.NextStep"));
        this.quitButton.setText(I18nUtil.getText("Ets.I18n.Button.Close"));
        this.prevButton.addSelectionListener(new PrevButtonListener());
        this.nextButton.addSelectionListener(new NextButtonListener());
        this.quitButton.addSelectionListener(new QuitButtonListener());

        // Buttons are 60 wide and chained leftward from the bottom-right corner: Quit at the edge,
        // Next 8 pixels left of Quit, Previous 8 pixels left of Next.
        FormData fd = new FormData(60, SWT.DEFAULT);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(100, 0);
        this.quitButton.setLayoutData(fd);

        fd = new FormData(60, SWT.DEFAULT);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(this.quitButton, -8, SWT.LEFT);
        this.nextButton.setLayoutData(fd);

        fd = new FormData(60, SWT.DEFAULT);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(this.nextButton, -8, SWT.LEFT);
        this.prevButton.setLayoutData(fd);

        this.shell.setDefaultButton(this.nextButton);

        // Refresh form.
        this.refreshButtons();

        this.shell.pack();
        this.shell.setSize(480, 362);

        Rectangle desktop = display.getClientArea();
        Point shellSize = shell.getSize();
        // Centers the shell; for example, a 1920x1080 client area and a 480x362 shell give (720,
        // 359).
        shell.setLocation((desktop.width - shellSize.x) / 2, (desktop.height - shellSize.y) / 2);
    }

    /**
     * Open the shell.
     */
    public void open() {
        Display display = Display.getDefault();

        shell.open();
        StarterUtil.stop(0);

        // Blocks the caller until the shell is disposed. The display is then disposed, so a later
        // finish sees isDisposed and queues nothing.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    @Override
    public void finish(final boolean success) {
        // Called from the worker thread. SWT widgets may only be touched on the UI thread, so the
        // state change is queued there. Nothing is queued once the window has been closed.
        if (this.display.isDisposed()) {
            return;
        }
        this.display.asyncExec(new Runnable() {

            @Override
            public void run() {
                // Rechecked here because the shell can be closed between queueing this runnable
                // and running it.
                if (shell.isDisposed()) {
                    return;
                }
                executing = false;
                UpgradeWindow.this.success = success;
                refreshButtons();
            }

        });
    }

    private class PrevButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            // Has no lower-bound check of its own; it relies on Previous being hidden at index 0.
            formIndex--;
            refreshButtons();
        }
    }

    private class NextButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            if (formIndex == FOLDER_INDEX) {
                // When leaving the folder step, fillInformation writes the user's input into the
                // context; a false result keeps the wizard on this step.
                if (!folderForm.fillInformation(context)) {
                    return;
                }
            }

            formIndex++;
            // This first refresh shows the new form. At the execute step, the second refresh after
            // the thread starts disables Previous because executing is now true.
            refreshButtons();

            if (formIndex == EXECUTE_INDEX) {
                executing = true;

                UpgradeGuiTask task = new UpgradeGuiTask(context);
                // The upgrade runs off the UI thread so the event loop keeps dispatching while it
                // works on the shared context.
                new Thread(task).start();

                refreshButtons();
            }
        }
    }

    private class QuitButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            if (canClose()) {
                // Cleared before close so that the Close event, which calls canClose again, does
                // not ask a second time.
                executing = false;
                shell.close();
            }
        }
    }

    private class LicenseAgreeBoxListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            refreshButtons();
        }
    }

    private void refreshButtons() {
        for (int i = 0; i < this.forms.length; i++) {
            if (this.forms[i] != null) {
                this.forms[i].setVisible(i == this.formIndex);
            }
        }
        this.prevButton.setVisible(formIndex > 0);
        this.prevButton.setEnabled(!this.executing && !this.success); // cannot start again if executed
        // Next is enabled off the execute step once past the agreement or once agreed: index 0
        // unagreed gives disabled, index 1 gives enabled, index 2 gives disabled.
        this.nextButton.setEnabled(this.formIndex != EXECUTE_INDEX && (this.formIndex > 0 || this.agreementForm.isAgreed()));

        // Index 1 and above label the button "Upgrade", since the next click from the folder step
        // starts execution.
        String key = (this.formIndex >= FOLDER_INDEX ? "Ets.I18n.Button.Upgrade" : "Ets.I18n.Button.NextStep");
        nextButton.setText(I18nUtil.getText(key));
    }

    private boolean canClose() {
        String message = I18nUtil.getLinesText("Ets.I18n.Upgrade.QuitConfirm");

        // Confirmation is only asked while executing; otherwise closing always proceeds.
        if (this.executing && !MessageUtil.confirm(shell, message)) {
            return false;
        }

        return true;
    }

    private class CloseListener implements Listener {
        public void handleEvent(Event event) {
            // Setting doit to false cancels the close.
            event.doit = canClose();
        }
    }

    @Override
    public Shell getShell() {
        return shell;
    }

    public FolderForm getFolderForm() {
        return this.folderForm;
    }

    @Override
    public ExecuteForm getExecuteForm() {
        return this.executeForm;
    }

}
