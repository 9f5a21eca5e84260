package org.patchca.utils.encoder;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.patchca.service.Captcha;
import org.patchca.service.CaptchaService;

/**
 * Writes a new captcha's picture to a stream.<br>
 * STAND-IN for the patchca captcha library (packages org.patchca.*), which no registry serves:
 * only what the project calls, drawn with Java2D (java.awt) instead of the library.<br>
 * Written for this project.
 */
public class EncoderHelper {
	/**
	 * makes a captcha, writes its picture to the stream in the image format (e.g. "png") and
	 * returns its word
	 */
	public static String getChallangeAndWriteImage(CaptchaService service, String format, OutputStream out)
			throws IOException {
		Captcha captcha = service.getCaptcha();
		if (!ImageIO.write(captcha.getImage(), format, out)) {
			throw new IOException("No image writer for format " + format);
		}
		return captcha.getChallenge();
	}
}
