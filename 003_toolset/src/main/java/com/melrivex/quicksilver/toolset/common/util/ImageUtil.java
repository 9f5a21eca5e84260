/*
 * Loads an image resource through the system class loader and wraps only its first frame in an SWT
 * Image bound to the given display; the caller owns the returned Image and must dispose it.
 */
package com.melrivex.quicksilver.toolset.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

public class ImageUtil {
	public static Image load(Display display, String path) {
		ImageLoader imageLoader = new ImageLoader();
		try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
			ImageData[] imageData = imageLoader.load(in);
			return new Image(display, imageData[0]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
