/*
 * Extracts the text of a PDF file in consecutive page ranges and returns it as one string,
 * wrapping a missing file or I/O failure in a SystemException that carries the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PdfManager extends BaseFileManager {
	/**
	 * Pages covered by each extraction pass.
	 */
	private static final int STEP = 50;

	@Override
	public String getContent() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(getFile());
			PDFParser parser = new PDFParser(in);
			parser.parse();
			PDDocument doc = parser.getPDDocument();
			try {
				StringBuilder sb = new StringBuilder();
				int start = 0;
				int end = STEP;
				// e.g. 120 pages gives three passes over pages 1–50, 51–100 and 101–150; start
				// then becomes 150, which is not below 120, so the loop ends.
				while (start < doc.getNumberOfPages()) {
					PDFTextStripper ts = new PDFTextStripper();
					// page numbers of the stripper are 1-based
					ts.setStartPage(start + 1);
					ts.setEndPage(end);
					sb.append(ts.getText(doc));
					start = end;
					end += STEP;
				}
				return sb.toString();
			} finally {
				// Closes the document even if extraction fails, before the outer finally closes
				// the input stream.
				doc.close();
			}
		} catch (FileNotFoundException e) {
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, getFile().getName());
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} finally {
			Closer.close(in);
		}
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
