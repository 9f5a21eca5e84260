package org.patchca.word;

/**
 * Supplies the words that captchas show.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public interface WordFactory {
	/**
	 * a new word for the next captcha
	 */
	String getNextWord();
}
