/*
 * Shared layout sizes for window margins, button width, and form spacing and margins.
 */
package com.melrivex.quicksilver.toolset.common.constant;

public class CommonSize {
	public static final int WINDOW_MARGIN = 8;
	public static final int BUTTON_WIDTH = 60;
	public static final int FORM_ROW_SPACING = 12;
	public static final int FORM_MARGIN = 12;
}
