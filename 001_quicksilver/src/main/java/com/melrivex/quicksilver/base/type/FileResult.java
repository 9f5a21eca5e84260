package com.melrivex.quicksilver.base.type;

import com.melrivex.quicksilver.misc.model.MemoryFileModel;

import java.io.File;

import org.apache.tika.Tika;

/**
 * Result of an action method called through the ".file" suffix, or of a file API. FileServlet
 * writes it: the content (a File, a byte array, an InputStream or a String) under the file name,
 * as a download ("attachment") or to be shown in the browser ("inline").
 */
public class FileResult implements ApiResult {
	private static final Tika tika = new Tika();

	private String fileName;
	private Object content;
	private String contentType;
	private boolean download = true;
	private boolean deleteAfterFinish = false;
	private long lastModifiedMillis = 0;

	/**
	 * A file on disk, named as it is named there; it answers If-Modified-Since by its
	 * modification time.
	 */
	public FileResult(File file) {
		this(file.getName(), file);
		this.lastModifiedMillis = file.lastModified();
	}

	/**
	 * A file read into memory, with its name and modification time.
	 */
	public FileResult(MemoryFileModel memoryFile) {
		this(memoryFile.getName(), memoryFile.getBytes());
		this.lastModifiedMillis = memoryFile.getLastModified();
	}

	/**
	 * Content under the given file name: a File, a byte array, an InputStream (closed after it is
	 * written) or a String (written as text).
	 */
	public FileResult(String fileName, Object content) {
		this.fileName = fileName;
		this.content = content;
	}

	/**
	 * The file name sent in Content-Disposition, or null for none.
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The content: a File, byte[], InputStream or String; null is answered with 404.
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * The content type: the one set, otherwise the one the file name's extension stands for
	 * ("application/octet-stream" when it is unknown; String content goes out as UTF-8), or null
	 * without a file name.
	 */
	public String getContentType() {
		if (contentType == null && fileName != null) {
			return tika.detect(fileName) + (content instanceof String ? ";charset=UTF-8" : "");
		}
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Whether the browser is to save the file (true, the default) or show it (false).
	 */
	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	/**
	 * Whether the content, then a File, is deleted once it has been written (for temporary files).
	 */
	public boolean isDeleteAfterFinish() {
		return deleteAfterFinish;
	}

	public void setDeleteAfterFinish(boolean deleteAfterFinish) {
		this.deleteAfterFinish = deleteAfterFinish;
	}

	/**
	 * Modification time sent as Last-Modified and compared with If-Modified-Since; 0 for none
	 * (content built for this request).
	 */
	public long getLastModifiedMillis() {
		return lastModifiedMillis;
	}

	@Override
	public String toString() {
		return "{fileName=" + fileName + ", download=" + download + "}";
	}
}
