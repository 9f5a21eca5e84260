package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text of .htm and .html files: the markup, scripts, styles and comments are dropped and
 * the entities turned back into characters.
 */
public class HtmlManager extends BaseFileManager {
	/**
	 * The charset a page declares, e.g. &lt;meta charset="GBK"&gt; or
	 * content="text/html; charset=GBK".
	 */
	private static final Pattern CHARSET = Pattern.compile("<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern INVISIBLE = Pattern.compile(
			"<!--.*?-->|<script\\b.*?</script\\s*>|<style\\b.*?</style\\s*>|<head\\b.*?</head\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern BLOCK_END = Pattern.compile(
			"<(br|/p|/div|/li|/tr|/h[1-6]|/title|/table)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(getFile().toPath());
		} catch (NoSuchFileException e) {
			// 找不到文件
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, getFile().getName());
		} catch (IOException e) {
			// 文件IO错误
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		}
		String html = new String(bytes, getCharset(bytes));
		// The title stays: only the rest of the head is invisible.
		Matcher title = Pattern.compile("<title\\b[^>]*>(.*?)</title\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
				.matcher(html);
		String titleText = title.find() ? title.group(1) + "\n" : "";
		String text = INVISIBLE.matcher(titleText.isEmpty() ? html
				: html.substring(0, title.start()) + " " + html.substring(title.end())).replaceAll(" ");
		text = BLOCK_END.matcher(text).replaceAll("\n");
		text = TAG.matcher(titleText + text).replaceAll(" ");
		text = StringUtil.unescapeHtml(text).replace('\u00a0', ' ');
		// Each non-empty line is trimmed and runs of spaces become one, as the other managers join
		// their pieces line by line.
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			line = line.replaceAll("[ \\t\\x0B\\f\\r]+", " ").trim();
			if (!line.isEmpty()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/**
	 * The charset the page declares in its first 4 KB, or UTF-8 when it declares none (or one the
	 * JVM does not know).
	 */
	private Charset getCharset(byte[] bytes) {
		String head = new String(bytes, 0, Math.min(bytes.length, 4096), StandardCharsets.ISO_8859_1);
		Matcher m = CHARSET.matcher(head);
		if (m.find()) {
			try {
				return Charset.forName(m.group(1));
			} catch (IllegalArgumentException e) {
				// an unknown or malformed name: fall back to UTF-8
			}
		}
		return StandardCharsets.UTF_8;
	}
}
