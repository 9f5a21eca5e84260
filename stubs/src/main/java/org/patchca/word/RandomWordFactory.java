package org.patchca.word;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Words of random characters taken from a given set, of a length between the minimum and maximum
 * (both included).<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class RandomWordFactory implements WordFactory {
	private final Random random = new SecureRandom();
	private String characters = "absdegkmnopwx23456789";
	private int minLength = 6;
	private int maxLength = 6;

	/**
	 * the characters the words are made of
	 */
	public void setCharacters(String characters) {
		this.characters = characters;
	}

	/**
	 * the shortest word length
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * the longest word length
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public String getNextWord() {
		int length = minLength + (maxLength > minLength ? random.nextInt(maxLength - minLength + 1) : 0);
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(characters.charAt(random.nextInt(characters.length())));
		}
		return sb.toString();
	}
}
