package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * image helpers over javax.imageio<br>
 * Replacement of the maker's library, written for this project.
 */
public class ImageUtil {
	private static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>(
	    Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "wbmp", "tif", "tiff", "ico", "svg", "webp"));

	/**
	 * whether the file extension (without the dot, case ignored) is one of an image
	 */
	public static boolean isImageFileExtension(String extension) {
		return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase());
	}

	/**
	 * the image encoded in the format, such as "png" or "jpg"
	 */
	public static byte[] toBytes(BufferedImage image, String format) {
		BufferedImage target = image;
		if (("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) || "bmp".equalsIgnoreCase(format))
		    && image.getColorModel().hasAlpha()) {
			target = toRgb(image, image.getWidth(), image.getHeight());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(target, format, out)) {
				throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, format);
			}
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
		return out.toByteArray();
	}

	/**
	 * the image scaled down, keeping its proportions, to fit within the width and height (never
	 * scaled up), as JPEG bytes
	 */
	public static byte[] zoomOutByRatio(BufferedImage image, int maxWidth, int maxHeight) {
		double ratio = Math.min(1.0, Math.min((double)maxWidth / image.getWidth(), (double)maxHeight / image.getHeight()));
		int width = Math.max(1, (int)Math.round(image.getWidth() * ratio));
		int height = Math.max(1, (int)Math.round(image.getHeight() * ratio));
		return toBytes(toRgb(image, width, height), "jpg");
	}

	private static BufferedImage toRgb(BufferedImage image, int width, int height) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, width, height);
			g.drawImage(image, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		return result;
	}
}
