/*
 * Extracts the text of an OOXML Word document with Apache POI: getContent opens the file as an OPC
 * package, hands it to an XWPFWordExtractor and returns the extractor's text. I/O failures become
 * a FILE_IO_ERROR SystemException, and XML or package failures a FILE_FORMAT_ERROR, each carrying
 * the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;

import java.io.IOException;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.xmlbeans.XmlException;

/**
 * Word file of 2007 or newer.
 */
public class Word2007Manager extends BaseFileManager {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		OPCPackage pkg = null;
		XWPFWordExtractor extractor = null;
		try {
			pkg = POIXMLDocument.openPackage(getFile().getAbsolutePath());
			extractor = new XWPFWordExtractor(pkg);
			return extractor.getText();
		} catch (IOException e) {
			// 文件IO错误
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} catch (XmlException e) {
			// 文件格式错误
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, getFile().getName());
		} catch (OpenXML4JException e) {
			// 文件格式错误
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, getFile().getName());
		} finally {
			// The package and the extractor are closed whether extraction returned or threw; the
			// extractor is still null if opening the package failed.
			Closer.close(pkg, extractor);
		}
	}
}
