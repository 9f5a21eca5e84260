package com.melrivex.quicksilver.misc.model;

import java.io.Serializable;

/**
 * A captcha: the text to type and its picture (PNG bytes). The text is kept in the session and
 * compared with what the user types; the picture is sent to the browser.
 */
public class CaptchaModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private byte[] image;

	public CaptchaModel(String text, byte[] image) {
		this.text = text;
		this.image = image;
	}

	/**
	 * The text shown in the picture.
	 */
	public String getText() {
		return text;
	}

	/**
	 * The picture, as PNG bytes.
	 */
	public byte[] getImage() {
		return image;
	}

}
