/*
 * Extracts text from an OOXML slide show by walking each slide's raw shape tree and joining every
 * non-empty regular text run, trimmed, with newlines. Only shapes listed directly in the slide's
 * shape tree are read, so text held in grouped shapes or other frame types is not collected. Read
 * failures are wrapped in a SystemException carrying the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlide;

public class Ppt2007Manager extends BaseFileManager {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		InputStream in = null;
		try {
			in = new FileInputStream(getFile());
			XMLSlideShow xmlSlideShow = new XMLSlideShow(in);
			XSLFSlide[] slides = xmlSlideShow.getSlides();
			StringBuilder sb = new StringBuilder();
			for (XSLFSlide slide : slides) {
				CTSlide rawSlide = slide.getXmlObject();
				CTGroupShape gs = rawSlide.getCSld().getSpTree();
				CTShape[] shapes = gs.getSpList().toArray(new CTShape[] {});
				for (CTShape shape : shapes) {
					CTTextBody tb = shape.getTxBody();
					// Shapes without a text body carry no text and are skipped.
					if (null == tb) {
						continue;
					}
					for (CTTextParagraph textParagraph : tb.getPList()) {
						for (CTRegularTextRun textRun : textParagraph.getRArray()) {
							// Each run becomes its own line, so a paragraph split into several
							// formatting runs is spread over several lines.
							append(sb, textRun.getT());
						}
					}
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
	 * Adds a newline only between entries, so the result has no leading or trailing separator,
	 * e.g. runs " A ", "" and "B" give "A\nB".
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
