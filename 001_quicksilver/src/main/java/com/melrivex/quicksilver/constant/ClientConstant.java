/*
 * Holds one client constant, LIST_ROW_HEIGHT, fixed at 25.
 */
package com.melrivex.quicksilver.constant;

public class ClientConstant {
    public static final int LIST_ROW_HEIGHT = 25;

    public ClientConstant() {
    }
}
