/*
 * Holds one shared default, DEFAULT_TREE_LEVEL, set to 2.
 */
package com.melrivex.quicksilver.constant;

public class QsConstant {
    public static final int DEFAULT_TREE_LEVEL = 2;

    public QsConstant() {
    }
}
