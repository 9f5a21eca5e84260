package org.patchca.filter.predefined;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import org.patchca.filter.FilterFactory;

/**
 * Shifts the pixels along sine waves of random phase, rows sideways and columns up and down, so
 * the characters ripple and wobble.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class WobbleRippleFilterFactory implements FilterFactory {
	private final Random random = new SecureRandom();

	@Override
	public BufferedImage applyFilters(BufferedImage source) {
		int width = source.getWidth();
		int height = source.getHeight();
		BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		double phaseX = random.nextDouble() * 2 * Math.PI;
		double phaseY = random.nextDouble() * 2 * Math.PI;
		double amplitudeX = 2 + random.nextDouble() * 2;
		double amplitudeY = 2 + random.nextDouble() * 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int sx = (int) Math.round(x + amplitudeX * Math.sin(2 * Math.PI * y / 24.0 + phaseX));
				int sy = (int) Math.round(y + amplitudeY * Math.sin(2 * Math.PI * x / 40.0 + phaseY));
				if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
					dest.setRGB(x, y, source.getRGB(sx, sy));
				} else {
					dest.setRGB(x, y, 0xFFFFFFFF);
				}
			}
		}
		return dest;
	}
}
