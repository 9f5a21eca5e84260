package com.melrivex.common.advanced.document.pdfconverter;

/**
 * the counts of the PDF conversions run through PdfTaskManager<br>
 * Replacement of the maker's library, written for this project.
 */
public class ConversionStatistics {
	/**
	 * the counts as they are now
	 */
	public static ConversionCounts getCounts() {
		return PdfTaskManager.getCounts();
	}
}
