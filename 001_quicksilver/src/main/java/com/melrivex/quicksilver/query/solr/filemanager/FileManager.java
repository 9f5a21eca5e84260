/*
 * Contract for text extractors: give it a file, then read its text and version number.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import java.io.File;

public interface FileManager {
	public String getContent();

	public void setFile(File file);

	public int getVersion();
}
