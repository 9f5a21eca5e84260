package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads text from Excel files, both .xls and .xlsx: each sheet's name, then each row on its own
 * line with its cells as Excel shows them, separated by a space.
 */
public class ExcelManager extends BaseFileManager {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getContent() {
		InputStream in = null;
		try {
			in = new FileInputStream(getFile());
			// WorkbookFactory tells the old binary format from the OOXML one by the content.
			Workbook wb = WorkbookFactory.create(in);
			DataFormatter formatter = new DataFormatter();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				Sheet sheet = wb.getSheetAt(i);
				append(sb, sheet.getSheetName());
				for (Row row : sheet) {
					StringBuilder line = new StringBuilder();
					for (Cell cell : row) {
						// Formulas give their formula text, since no evaluator is used.
						String text = formatter.formatCellValue(cell).trim();
						if (!text.isEmpty()) {
							if (line.length() > 0) {
								line.append(" ");
							}
							line.append(text);
						}
					}
					append(sb, line.toString());
				}
			}
			return sb.toString();
		} catch (FileNotFoundException e) {
			// 找不到文件
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, getFile().getName());
		} catch (IOException e) {
			// 文件IO错误
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, getFile().getName());
		} catch (InvalidFormatException e) {
			// 文件格式错误
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, getFile().getName());
		} catch (IllegalArgumentException e) {
			// not an Excel file at all
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, getFile().getName());
		} finally {
			Closer.close(in);
		}
	}

	/**
	 * Same joining rule as PptManager: empty text is skipped, each other piece goes on its own line.
	 */
	private void append(StringBuilder sb, String text) {
		if (!text.isEmpty()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(text);
		}
	}
}
