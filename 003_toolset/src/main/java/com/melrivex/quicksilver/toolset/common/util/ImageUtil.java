package com.melrivex.quicksilver.toolset.common.util;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

public class ImageUtil {
	/**
	 * The path is a classpath resource name with no leading slash. Only the first frame is used,
	 * and the caller must dispose the returned Image.
	 */
	public static Image load(Display display, String path) {
		ImageLoader imageLoader = new ImageLoader();
		ImageData[] imageData = imageLoader.load(ClassLoader.getSystemResourceAsStream(path));
		return new Image(display, imageData[0]);
	}
}
