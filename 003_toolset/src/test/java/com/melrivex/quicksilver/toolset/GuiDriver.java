package com.melrivex.quicksilver.toolset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a window program (its main class, the first argument) and presses its buttons as a user
 * does, in the order given, each once it shows. A dialog that a press opens blocks the further
 * steps (SWT runs nothing else of the window while a message box is open).
 */
public class GuiDriver {
	public static void main(String[] args) throws Exception {
		Thread ui = Thread.currentThread();
		Thread driver = new Thread(() -> {
			try {
				for (int i = 1; i < args.length; i++) {
					String step = args[i];
					for (int t = 0; t < 600 && !done(ui, step); t++) {
						Thread.sleep(100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		driver.setDaemon(true);
		driver.start();
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}

	private static boolean done(Thread ui, String step) throws Exception {
		Display display = Display.findDisplay(ui);
		if (display == null || display.isDisposed()) {
			return false;
		}
		Button[] found = { null };
		display.syncExec(() -> {
			for (Shell shell : display.getShells()) {
				Button button = find(shell, step);
				if (button != null && button.isEnabled()) {
					found[0] = button;
				}
			}
		});
		if (found[0] != null) {
			// pressed later on the UI thread, so a dialog that the press opens blocks no one here
			display.asyncExec(() -> found[0].notifyListeners(SWT.Selection, new Event()));
		}
		return found[0] != null;
	}

	private static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()) && control.isVisible()) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
