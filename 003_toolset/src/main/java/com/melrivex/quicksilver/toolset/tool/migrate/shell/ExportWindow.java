/*
 * Builds an SWT dialog that gathers export settings through ExportForm and runs its own event loop
 * until the shell is disposed. The export button puts the shell and progress label into the shared
 * ExportContext, sets the output directory to the home directory's tool/data folder, and starts an
 * ExportRunner on a new thread. Closing through the close button or the window's close box both go
 * through canClose, which asks for confirmation only while the progress label is visible. The
 * constructor builds every widget, so open only shows the shell and loops, then disposes the
 * default Display.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.shell;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.ImageUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.tool.common.form.ProgressLabel;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ExportForm;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ExportModel;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ExportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.thread.ExportRunner;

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
 * 导出窗体类。
 */
public class ExportWindow {
	/**
	 * 窗体。
	 */
	private Shell shell;

	/**
	 * 主表单。
	 */
	private ExportForm form;

	/**
	 * 上下文。
	 */
	private ExportContext context;

	/**
	 * 进度标签。
	 */
	private ProgressLabel progressLabel;

	/**
	 * 标准构造方法。
	 *
	 * @param context 上下文。
	 */
	public ExportWindow(ExportContext context) {
		// The context has to be set before initialize runs, because initialize reads the data
		// source file path from it to build the form.
		this.context = context;
		initialize();
	}

	/**
	 * 初始化UI部件。
	 */
	protected void initialize() {
		Display display = Display.getDefault();
		FormLayout mainLayout = new FormLayout();
		mainLayout.marginWidth = 8;
		mainLayout.marginHeight = 8;

		shell = new Shell(display, SWT.MIN);
		shell.setText(I18nUtil.getText("Ets.I18n.Export.DialogTitle"));
		shell.setImage(ImageUtil.load(display, "com/melrivex/quicksilver/toolset/tool/migrate/image/Export.png"));
		shell.setLayout(mainLayout);

		// canClose uses this label's visibility to decide whether closing needs confirmation.
		progressLabel = new ProgressLabel(shell);

		form = new ExportForm(shell, context.getDataSourceFilePath());

		Button okButton = new Button(shell, SWT.PUSH);
		Button cancelButton = new Button(shell, SWT.PUSH);

		okButton.setText(I18nUtil.getText("Ets.I18n.Button.Export"));
		cancelButton.setText(I18nUtil.getText("Ets.I18n.Button.Close"));

		// Both buttons are 60 pixels wide with default height. The close button sits 8 pixels
		// below the form panel with its right edge on the panel's right edge. The export button
		// shares its top and ends 8 pixels to the left of it.
		FormData okData = new FormData(60, -1);
		FormData cancelData = new FormData(60, -1);
		cancelData.top = new FormAttachment(form.getPanel(), 8);
		cancelData.right = new FormAttachment(form.getPanel(), 0, SWT.RIGHT);
		okData.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		okData.right = new FormAttachment(cancelButton, -8, SWT.LEFT);

		okButton.setLayoutData(okData);
		okButton.addSelectionListener(new ExportButtonListener());
		cancelButton.setLayoutData(cancelData);
		cancelButton.addSelectionListener(new CancelButtonListener());

		// Pressing Enter in the dialog triggers the export button.
		shell.setDefaultButton(okButton);
		// The window's close box is routed through canClose by way of event.doit.
		shell.addListener(SWT.Close, new CloseListener());
		// The shell is packed first so the size read below is the final one used for centering.
		shell.pack();

		Rectangle desktop = display.getClientArea();
		Point shellSize = shell.getSize();
		// Centers within the display client area. For example, a 1920x1040 area and a 400x300
		// shell give the location (760, 370).
		shell.setLocation((desktop.width - shellSize.x) / 2, (desktop.height - shellSize.y) / 2);
	}

	/**
	 * 唤醒并显示当前窗体。
	 */
	public void open() {
		Display display = Display.getDefault();
		shell.open();
		StarterUtil.stop(0);
		// This is the standard SWT dispatch loop. It returns only once the shell is disposed,
		// either by the close button or by an accepted close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Disposes the default Display, so SWT cannot be used again after open returns.
		display.dispose();
	}

	/**
	 * 按钮事件监听器：导出数据。
	 */
	private class ExportButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			ExportModel model = form.getExportModel();
			// A null model means nothing is started and the dialog stays as it is.
			if (model == null) {
				return;
			}
			// The context is the runner's only handle on the shell and progress label. The runner
			// receives the context in its constructor, so these are set before it is created.
			context.setShell(shell);
			context.setProgressLabel(progressLabel);
			// Output goes under <home>/tool/data. ExportRunner then adds a timestamped subfolder
			// inside it.
			model.setDirectory(FileUtil.joinPath(context.getHomeDirectory(), "tool", "data"));
			ExportRunner task = new ExportRunner(context, model);
			// The export runs off the UI thread so that this window's event loop keeps dispatching
			// while it works.
			new Thread(task).start();
		}
	}

	/**
	 * 按钮事件监听器：取消（关闭窗口）。
	 */
	private class CancelButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			if (canClose()) {
				// dispose, not close: close() fires CloseListener, which would ask again
				shell.dispose();
			}
		}
	}

	/**
	 * 窗体关闭监听器。
	 */
	private class CloseListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Setting doit to false cancels the close and keeps the shell open.
			event.doit = canClose();
		}
	}

	/**
	 * 判断当前窗体是否可关闭。
	 *
	 * @return 如果可以关闭，返回<code>true</code>；否则返回<code>false</code>。
	 */
	private boolean canClose() {
		// Returns true without prompting when the progress label is hidden. Otherwise it returns
		// true only if the user confirms the prompt.
		String message = I18nUtil.getText("Ets.I18n.Export.QuitConfirm");
		if (progressLabel.isVisible() && !MessageUtil.confirm(shell, message)) {
			return false;
		}

		return true;
	}
}
