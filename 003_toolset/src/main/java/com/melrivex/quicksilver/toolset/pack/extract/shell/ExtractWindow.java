/*
 * Shows a three-step extraction wizard in an SWT shell, with a license agreement form, a
 * configuration form and an execute form, moved through with Previous, Next and Close buttons.
 * formIndex selects the current step, and refreshButtons derives the visible form and every button
 * state from it, the executing and success flags, and the agreement box. Leaving the configuration
 * step validates the input against the shared ExtractContext and starts an ExtractGuiTask on its
 * own thread. finish resets the flags on the UI thread, and closing during execution asks for
 * confirmation.
 */
package com.melrivex.quicksilver.toolset.pack.extract.shell;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.ImageUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.pack.common.form.AgreementForm;
import com.melrivex.quicksilver.toolset.pack.common.form.BaseStepForm;
import com.melrivex.quicksilver.toolset.pack.common.form.ExecuteForm;
import com.melrivex.quicksilver.toolset.pack.common.shell.PackWindow;
import com.melrivex.quicksilver.toolset.pack.extract.form.ConfigForm;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;
import com.melrivex.quicksilver.toolset.pack.extract.task.ExtractGuiTask;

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

public class ExtractWindow extends PackWindow {

    Display display;
    private Shell shell;

    private ExtractContext context;
    private BaseStepForm[] forms = new BaseStepForm[3];
    private int formIndex = 0;

    private static final int AGREEMENT_INDEX = 0;
    private static final int CONFIG_INDEX = 1;
    private static final int EXECUTE_INDEX = 2;

    private AgreementForm agreementForm;
    private ConfigForm configForm;
    private ExecuteForm executeForm;

    private Button prevButton;
    private Button nextButton;
    private Button quitButton;

    /**
     * executing is true while the task runs; success holds the result passed to finish and, once
     * true, keeps Previous disabled.
     */
    private boolean executing = false;
    private boolean success = false;

    public ExtractWindow(ExtractContext context) {
        // create GUI elements
        this.context = context;
        context.setWindow(this);

        initialize();
    }

    protected void initialize() {
        display = Display.getDefault();
        FormLayout mainLayout = new FormLayout();
        mainLayout.marginWidth = 8;
        mainLayout.marginHeight = 8;

        shell = new Shell(display, SWT.MIN);
        shell.setText(I18nUtil.getText("Ets.I18n.Extract.DialogTitle"));
        shell.setImage(ImageUtil.load(display,
                "com/melrivex/quicksilver/toolset/pack/extract/image/Extract.gif"));
        shell.setLayout(mainLayout);
        shell.setSize(480, 360);
        shell.addListener(SWT.Close, new CloseListener());

        // create all forms
        String licenseTopText = I18nUtil.getText("Ets.I18n.Extract.LicenseTopText");
        String licenseText = I18nUtil.getParagraph("Ets.I18n.Extract.LicenseText");
        forms[AGREEMENT_INDEX] = agreementForm = new AgreementForm(shell, licenseTopText, licenseText);
        forms[CONFIG_INDEX] = configForm = new ConfigForm(shell, context);
        forms[EXECUTE_INDEX] = executeForm = new ExecuteForm(shell);

        agreementForm.setAgreeBoxSelectionListener(new LicenseAgreeBoxListener());

        // create buttons
        prevButton = new Button(shell, SWT.PUSH);
        nextButton = new Button(shell, SWT.PUSH);
        quitButton = new Button(shell, SWT.PUSH);

        prevButton.setText(I18nUtil.getText("Ets.I18n.Button.PreviousStep"));
        nextButton.setText(I18nUtil.getText("Ets.I18n.Button.NextStep"));
        quitButton.setText(I18nUtil.getText("Ets.I18n.Button.Close"));

        prevButton.addSelectionListener(new PrevButtonListener());
        nextButton.addSelectionListener(new NextButtonListener());
        quitButton.addSelectionListener(new QuitButtonListener());

        // layout buttons
        FormData fd = new FormData(60, -1);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(100, 0);
        quitButton.setLayoutData(fd);

        fd = new FormData(60, -1);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(quitButton, -8, SWT.LEFT);
        nextButton.setLayoutData(fd);

        fd = new FormData(60, -1);
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(nextButton, -8, SWT.LEFT);
        prevButton.setLayoutData(fd);

        shell.setDefaultButton(nextButton);

        // refresh state
        refreshButtons();

        // pack resizes the shell to its preferred size, so the fixed size is applied again
        // afterwards.
        shell.pack();
        shell.setSize(480, 362);

        // Centers the shell in the client area; a 1920x1080 area and a 480x362 shell give
        // ((1920-480)/2, (1080-362)/2) = (720, 359).
        Rectangle desktop = display.getClientArea();
        Point shellSize = shell.getSize();

        // center the window on the desktop
        shell.setLocation((desktop.width - shellSize.x) / 2, (desktop.height - shellSize.y) / 2);
    }

    /**
     * Runs the event loop until the shell is disposed and then disposes the display, so the method
     * returns only after the window closes.
     */
    public void open() {
        Display display = Display.getDefault();

        // display GUI
        shell.open();
        StarterUtil.stop(0);

        // start event loop
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * May be called from a background thread, so the flag changes and the refresh are posted with
     * asyncExec, because SWT widgets may only be touched on the UI thread.
     */
    @Override
    public void finish(final boolean success) {
        display.asyncExec(new Runnable() {
            public void run() {
                executing = false;
                ExtractWindow.this.success = success;
                refreshButtons();
            }
        });
    }

    private class PrevButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            formIndex--;
            refreshButtons();
        }
    }

    private class NextButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            // on the configuration form, check user entered configuration
            if (formIndex == CONFIG_INDEX) {
                // A false result keeps the wizard on the configuration step, and no task starts.
                if (!configForm.fillInformation(context)) {
                    return;
                }
            }

            formIndex++;
            refreshButtons();

            if (formIndex == EXECUTE_INDEX) {
                // The first refresh ran with executing still false; setting the flag and
                // refreshing again disables Previous while the task thread runs.
                executing = true;

                ExtractGuiTask task = new ExtractGuiTask(context);
                new Thread(task).start();

                refreshButtons();
            }
        }
    }

    private class QuitButtonListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            if (canClose()) {
                // The flag is cleared before close because shell.close fires the Close event,
                // whose CloseListener calls canClose again; with the flag cleared, the prompt is
                // not shown twice.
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

    /**
     * Next stays enabled off the execute step once past the agreement step, or on it when the box
     * is checked. From the configuration step on, it reads Extract.
     */
    private void refreshButtons() {
        for (int i = 0; i < forms.length; i++) {
            if (forms[i] != null) {
                forms[i].setVisible(i == formIndex);
            }
        }

        prevButton.setVisible(formIndex > 0);
        prevButton.setEnabled(!executing && !success);
        nextButton.setEnabled(formIndex != EXECUTE_INDEX && (formIndex > 0 || agreementForm.isAgreed()));

        // set text
        String key = formIndex >= CONFIG_INDEX ? "Ets.I18n.Button.Extract" : "Ets.I18n.Button.NextStep";
        nextButton.setText(I18nUtil.getText(key));
    }

    private boolean canClose() {
        final String message = I18nUtil.getText("Ets.I18n.Extract.QuitConfirm");
        // Only a running extraction needs confirmation; declining returns false and the window
        // stays open.
        if (executing && !MessageUtil.confirm(shell, message)) {
            return false;
        }
        return true;
    }

    private class CloseListener implements Listener {
        public void handleEvent(Event event) {
            // Setting doit to false cancels the close, whether it comes from the window's own
            // close control or from the Close button.
            event.doit = canClose();
        }
    }

    @Override
    public Shell getShell() {
        return shell;
    }

    public ConfigForm getConfigForm() {
        return configForm;
    }

    @Override
    public ExecuteForm getExecuteForm() {
        return executeForm;
    }
}
