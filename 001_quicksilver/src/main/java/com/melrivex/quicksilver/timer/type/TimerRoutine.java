/*
 * Routine interface with one no-argument execute method that returns nothing.
 */
package com.melrivex.quicksilver.timer.type;

public interface TimerRoutine {

    public void execute();
}
