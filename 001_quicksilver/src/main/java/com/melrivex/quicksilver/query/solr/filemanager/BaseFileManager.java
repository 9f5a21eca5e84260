package com.melrivex.quicksilver.query.solr.filemanager;

import java.io.File;

/**
 * Base of the file managers: keeps the file given by setFile, which getContent then reads.
 */
public abstract class BaseFileManager implements FileManager {
	private File file;

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * The file to read; set before getContent is called.
	 */
	public File getFile() {
		return file;
	}
}
