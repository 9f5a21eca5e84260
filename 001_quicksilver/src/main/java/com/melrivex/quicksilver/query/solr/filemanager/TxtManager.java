/*
 * Reads a plain-text file into one string for indexing, guessing its character set first.
 * getContent runs a cpdetector proxy over the file from getFile, turns the detected charset into
 * an encoding name with two substitutions and a UTF-8 fallback, then reads the file line by line
 * in that encoding. Open, encoding and read failures are rethrown as SystemException with a code
 * for each cause and the file name.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Txt file.
 */
public class TxtManager extends BaseFileManager {
	private static final Logger logger = LoggerFactory.getLogger(TxtManager.class);

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(new ParsingDetector(false));
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());
		Charset charset = null;
		try {
			// Detection reads the file through its URL; an IOException here is only logged, which
			// leaves charset null so the UTF-8 default below applies.
			charset = detector.detectCodepage(getFile().toURI().toURL());
		} catch (IOException e) {
			logger.error("error when detecting charset for file {}", getFile().getName(), e);
		}
		String encoding = "UTF-8";
		if (charset != null) {
			encoding = charset.name();
			// A detected Windows-1252 is read as "Unicode" and a detected UTF-16LE as GB2312; any
			// other detected name is used as it is.
			if ("Windows-1252".equalsIgnoreCase(encoding)) {
				encoding = "Unicode";
			} else if ("UTF-16LE".equalsIgnoreCase(encoding)) {
				encoding = "GB2312";
			}
		}

		FileInputStream in = null;
		try {
			in = new FileInputStream(getFile());
			// An encoding name the JVM does not know makes InputStreamReader throw
			// UnsupportedEncodingException, which is reported below as a format error.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so a newline is put back after each line to
				// keep words on adjacent lines apart.
				sb.append(line).append('\n');
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			// 找不到文件
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, getFile().getName());
		} catch (UnsupportedEncodingException e) {
			// 文件格式错误
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, getFile().getName());
		} catch (IOException e) {
			// 文件IO错误
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} finally {
			// Closing the underlying stream in finally releases the file after success and after
			// each exception path.
			Closer.close(in);
		}
	}
}
