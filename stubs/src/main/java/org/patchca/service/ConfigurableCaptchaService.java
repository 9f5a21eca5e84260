package org.patchca.service;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import org.patchca.color.ColorFactory;
import org.patchca.color.GradientColorFactory;
import org.patchca.filter.FilterFactory;
import org.patchca.word.RandomWordFactory;
import org.patchca.word.WordFactory;

/**
 * Captchas of 160 x 70 pixels: the word from the word factory, each character in the colour the
 * colour factory gives, slightly turned, on white, then distorted by the filter factory.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class ConfigurableCaptchaService implements CaptchaService {
	private static final int WIDTH = 160;
	private static final int HEIGHT = 70;
	private final Random random = new SecureRandom();
	private WordFactory wordFactory = new RandomWordFactory();
	private ColorFactory colorFactory = new GradientColorFactory();
	private FilterFactory filterFactory = null;

	public void setWordFactory(WordFactory wordFactory) {
		this.wordFactory = wordFactory;
	}

	public void setColorFactory(ColorFactory colorFactory) {
		this.colorFactory = colorFactory;
	}

	/**
	 * the distortion applied to each picture; none when not set
	 */
	public void setFilterFactory(FilterFactory filterFactory) {
		this.filterFactory = filterFactory;
	}

	@Override
	public Captcha getCaptcha() {
		String word = wordFactory.getNextWord();
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			int n = Math.max(1, word.length());
			// The characters share the width, each centred in its own cell.
			int cell = (WIDTH - 16) / n;
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.min(40, cell + 8));
			FontRenderContext frc = g.getFontRenderContext();
			for (int i = 0; i < word.length(); i++) {
				String ch = word.substring(i, i + 1);
				double angle = (random.nextDouble() - 0.5) * 0.6;
				Font turned = font.deriveFont(AffineTransform.getRotateInstance(angle));
				double charWidth = font.getStringBounds(ch, frc).getWidth();
				int x = 8 + i * cell + (int) Math.max(0, (cell - charWidth) / 2);
				int y = HEIGHT / 2 + font.getSize() / 3 + random.nextInt(7) - 3;
				g.setFont(turned);
				g.setColor(colorFactory.getColor(i));
				g.drawString(ch, x, y);
			}
		} finally {
			g.dispose();
		}
		if (filterFactory != null) {
			image = filterFactory.applyFilters(image);
		}
		return new Captcha(word, image);
	}
}
