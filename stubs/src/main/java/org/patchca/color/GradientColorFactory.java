package org.patchca.color;

import java.awt.Color;

/**
 * Colours that run from a start colour to an end colour, one step per character.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class GradientColorFactory implements ColorFactory {
	private Color start = new Color(192, 0, 0);
	private Color end = new Color(0, 0, 192);
	private int step = 16;

	@Override
	public Color getColor(int index) {
		return new Color(mix(start.getRed(), end.getRed(), index), mix(start.getGreen(), end.getGreen(), index),
				mix(start.getBlue(), end.getBlue(), index));
	}

	/**
	 * the component moved step units per index from a towards b, bouncing back at b
	 */
	private int mix(int a, int b, int index) {
		int distance = Math.abs(b - a);
		if (distance == 0) {
			return a;
		}
		int travel = (index * step) % (2 * distance);
		int offset = travel <= distance ? travel : 2 * distance - travel;
		return a + (b > a ? offset : -offset);
	}
}
