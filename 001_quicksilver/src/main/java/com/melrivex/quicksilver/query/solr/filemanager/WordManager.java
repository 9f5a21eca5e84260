/*
 * Extracts the text of a legacy binary Word document with POI's HWPF: getContent parses the file
 * stream into an HWPFDocument and concatenates the text of its paragraphs in document order. A
 * missing file maps to FILE_NOT_FOUND and any other IOException to FILE_IO_ERROR, both as
 * SystemException with the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

/**
 * Word file of 2003 or older.
 */
public class WordManager extends BaseFileManager {

	@Override
	public String getContent() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(getFile());
			StringBuilder sb = new StringBuilder();
			HWPFDocument word = new HWPFDocument(in);
			Range range = word.getRange();
			int paragraphCount = range.numParagraphs();
			for (int i = 0; i < paragraphCount; i++) {
				Paragraph pg = range.getParagraph(i);
				String text = pg.text();
				// Paragraphs whose text StringUtil counts as empty are skipped, and no separator
				// is added between paragraphs here.
				if (!StringUtil.isEmpty(text)) {
					sb.append(pg.text());
				}
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			// 找不到文件
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, getFile().getName());
		} catch (IOException e) {
			// 文件IO错误
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} finally {
			// Only the input stream is closed here; the HWPFDocument has already read from it by
			// this point or failed while doing so.
			Closer.close(in);
		}
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
