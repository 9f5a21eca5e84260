package org.patchca.service;

/**
 * Makes captchas.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public interface CaptchaService {
	/**
	 * a new captcha with a new word
	 */
	Captcha getCaptcha();
}
