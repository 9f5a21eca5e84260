package org.patchca.filter;

import java.awt.image.BufferedImage;

/**
 * Distorts a drawn captcha so that it is harder to read by machine.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public interface FilterFactory {
	/**
	 * the distorted image (the given one may be changed or replaced)
	 */
	BufferedImage applyFilters(BufferedImage source);
}
