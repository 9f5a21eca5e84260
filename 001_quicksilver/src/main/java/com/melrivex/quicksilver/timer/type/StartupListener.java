/*
 * Callback interface whose one method, execute, takes no arguments and returns nothing.
 */
package com.melrivex.quicksilver.timer.type;

public interface StartupListener {

    public void execute();
}
