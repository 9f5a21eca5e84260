/*
 * Extracts text from a legacy binary slide show: each slide's title and then its text runs,
 * trimmed, with empty values skipped and the rest joined by newlines. Open and read errors are
 * wrapped in a SystemException carrying the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

public class PptManager extends BaseFileManager {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		InputStream in = null;
		try {
			in = new FileInputStream(getFile());
			StringBuilder sb = new StringBuilder();
			SlideShow ss = new SlideShow(new HSLFSlideShow(in));
			for (Slide slide : ss.getSlides()) {
				// Title first, then the slide's text runs in the order they are returned.
				append(sb, slide.getTitle());
				for (TextRun tr : slide.getTextRuns()) {
					append(sb, tr.getText());
				}
			}
			return sb.toString();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} finally {
			Closer.close(in);
		}
	}

	/**
	 * Separators go only between non-empty entries, so an empty title adds neither text nor a
	 * blank line.
	 */
	private void append(StringBuilder sb, String text) {
		if (!StringUtil.isEmpty(text)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(text.trim());
		}
	}
}
