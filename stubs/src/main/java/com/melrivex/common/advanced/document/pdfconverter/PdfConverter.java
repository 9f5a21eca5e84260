package com.melrivex.common.advanced.document.pdfconverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * STAND-IN for the converter that turns office documents into PDF by driving an office suite,
 * which can't be had where this project is built and run. Only PDF input is converted (checked and
 * copied to the destination); every other type is reported as not convertible (isSupported is
 * false, convert throws). Conversions run through PdfTaskManager, with its limits and counts.<br>
 * Replacement of the maker's library, written for this project.
 */
public class PdfConverter {
	/**
	 * whether files with the extension (lower case, no dot) can be converted: only "pdf"
	 */
	public static boolean isSupported(String extension) {
		return "pdf".equalsIgnoreCase(extension);
	}

	/**
	 * converts the source file into the PDF file dest; throws UnsupportedOperationException for a
	 * type that can't be converted, IllegalStateException when the conversion fails, times out or
	 * can't be queued
	 */
	public static void convert(File src, File dest) {
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		if (!isSupported(extension)) {
			throw new UnsupportedOperationException("Not convertible to PDF here (no office suite): " + name);
		}
		PdfTaskManager.run(() -> copyPdf(src, dest));
	}

	private static void copyPdf(File src, File dest) throws IOException {
		byte[] head = new byte[5];
		int n;
		try (InputStream in = Files.newInputStream(src.toPath())) {
			n = in.readNBytes(head, 0, head.length);
		}
		if (n < 5 || !new String(head, 0, 5, java.nio.charset.StandardCharsets.US_ASCII).equals("%PDF-")) {
			throw new IOException("Not a PDF file: " + src);
		}
		File dir = dest.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
