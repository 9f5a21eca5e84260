package org.patchca.service;

import java.awt.image.BufferedImage;

/**
 * One captcha: the word to type (the challenge) and its picture.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class Captcha {
	private final String challenge;
	private final BufferedImage image;

	public Captcha(String challenge, BufferedImage image) {
		this.challenge = challenge;
		this.image = image;
	}

	/**
	 * the word shown in the picture
	 */
	public String getChallenge() {
		return challenge;
	}

	/**
	 * the picture
	 */
	public BufferedImage getImage() {
		return image;
	}
}
