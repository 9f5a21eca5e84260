package com.melrivex.quicksilver.layout.type;

import java.io.File;

/**
 * An Excel file written by ExportService.generateExcel: the temporary file and how many records
 * it holds (title rows not counted).
 */
public class GeneratedExcel {
	private File file;
	private int rowCount;

	/**
	 * The written .xlsx file, in the temporary directory.
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Number of records written over all sheets.
	 */
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
