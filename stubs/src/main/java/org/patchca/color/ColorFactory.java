package org.patchca.color;

import java.awt.Color;

/**
 * Gives the colour of each character of a captcha word.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public interface ColorFactory {
	/**
	 * the colour of the character at the index
	 */
	Color getColor(int index);
}
