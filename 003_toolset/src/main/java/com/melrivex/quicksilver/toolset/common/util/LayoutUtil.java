package com.melrivex.quicksilver.toolset.common.util;

import org.eclipse.swt.layout.GridLayout;

/**
 * The layout utility: grid layouts without margins, which the forms then adjust.<br>
 * Written for this project; the commit lacked this class.
 */
public class LayoutUtil {

	/**
	 * Creates a one-column grid layout with no margins.
	 * 
	 * @return the grid layout
	 */
	public static GridLayout createGridLayout() {
		return createGridLayout(1, false);
	}

	/**
	 * Creates a grid layout with no margins. Callers set the margins and spacings they need, so
	 * a nested layout lines up with its parent's cells.
	 * 
	 * @param numColumns the number of columns
	 * @param makeColumnsEqualWidth whether all columns get the same width
	 * @return the grid layout
	 */
	public static GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}
}
