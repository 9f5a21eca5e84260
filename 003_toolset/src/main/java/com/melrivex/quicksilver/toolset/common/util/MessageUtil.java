package com.melrivex.quicksilver.toolset.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The message utility.
 *
 */
public class MessageUtil {
    /**
     * Results of syncAri, keyed by a random UUID per call so that concurrent callers never read
     * each other's button ID.
     */
    private static Map<UUID, Integer> map = Collections
            .synchronizedMap(new HashMap<UUID, Integer>());

    /**
     * Shows a warning dialog.
     * 
     * @param shell the active shell
     * @param message the message
     */
    public static void alert(Shell shell, String message) {
        // Blocks until the dialog is closed. SWT requires this to run on the display thread of the
        // shell.
        MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING);
        dialog.setMessage(message);
        dialog.open();
    }

    /**
     * Shows an information dialog.
     * 
     * @param shell the active shell
     * @param message the message
     */
    public static void info(final Shell shell, final String message) {
        // Returns at once: the dialog opens later on the display thread, so this may be called
        // from any thread, and the caller does not wait for the user.
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION);
                dialog.setMessage(message);
                dialog.open();
            }
        });
    }

    /**
     * Shows a confirm dialog.
     * 
     * @param shell the active shell
     * @param message the message
     * @return OK for true, CANCEL for false
     */
    public static boolean confirm(Shell shell, String message) {
        return confirm(shell, message, SWT.ICON_QUESTION);
    }

    /**
     * Shows a confirm dialog.
     * 
     * @param shell the active shell
     * @param message the message
     * @param icon the icon image
     * @return OK for true, CANCEL for false
     */
    public static boolean confirm(Shell shell, String message, int icon) {
        MessageBox dialog = new MessageBox(shell, icon | SWT.OK | SWT.CANCEL);
        dialog.setMessage(message);
        // Any return value other than OK, including CANCEL, gives false.
        if (dialog.open() == SWT.OK) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shows a Abort-Retry-Ignore dialog.
     * 
     * @param shell the active shell
     * @param message the message
     * @return the ID of selected button</br> {@code SWT.ABORT} <br> {@code SWT.RETRY} <br>
     *         {@code SWT.IGNORE}
     */
    public static int ari(Shell shell, String message) {
        // Must run on the display thread. From other threads use syncAri.
        MessageBox dialog = new MessageBox(shell, SWT.ICON_WARNING | SWT.ABORT | SWT.RETRY
                | SWT.IGNORE);
        dialog.setMessage(message);
        return dialog.open();
    }

    /**
     * Shows a Abort-Retry-Ignore dialog synchronously.
     * 
     * @param shell the active shell
     * @param message the message
     * @return the ID of selected button</br> {@code SWT.ABORT} <br> {@code SWT.RETRY} <br>
     *         {@code SWT.IGNORE}
     * @throws InterruptedException
     */
    public static int syncAri(final Shell shell, final String message)
            throws InterruptedException {
        // The UUID keeps entries from parallel calls apart in the shared map.
        final UUID key = UUID.randomUUID();
        // syncExec blocks the calling thread until run() has finished on the display thread, so
        // the result is normally stored before the loop below.
        shell.getDisplay().syncExec(new Runnable() {
            public void run() {
                map.put(key, ari(shell, message));
            }
        });
        // Polls every 50 ms until the result for this key is present.
        while (!map.containsKey(key)) {
            Thread.sleep(50);
        }
        int result = map.get(key);
        // Removes the entry so the shared map holds only results not yet read.
        map.remove(key);
        return result;
    }
}
