package com.melrivex.common.basic.http.mime;

import java.io.InputStream;

/**
 * a file's content, read from a stream, to be posted as the file part of a multipart/form-data
 * request (see HttpQuery.post(InputStreamContent))<br>
 * Replacement of the maker's library, written for this project.
 */
public class InputStreamContent {
	private final InputStream inputStream;
	private final String fileName;

	public InputStreamContent(InputStream inputStream, String fileName) {
		this.inputStream = inputStream;
		this.fileName = fileName;
	}

	/**
	 * the stream of the content
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * the file name sent with the content
	 */
	public String getFileName() {
		return fileName;
	}
}
