/*
 * Builds an i18n workbook of translatable SQL text. It extracts quoted literals that contain
 * characters above 255 from SQL files, drops keys listed in ignore workbooks, merges the rest with
 * existing workbooks and saves the result. main turns four comma-separated arguments into those
 * inputs and passes them to generate, which does the work.
 */
package com.melrivex.quicksilver.toolset.pack.i18n;

import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.i18n.util.I18nExcel;
import com.melrivex.quicksilver.toolset.pack.i18n.iterator.I18nExtractIterator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelGenerator {
	
	/**
	 * args[0] lists existing workbooks, args[1] lists ignore workbooks (an empty value means
	 * none), args[2] lists SQL sources and args[3] is the output path; all four positions must be
	 * present.
	 */
	public static void main(String[] args) {
		// Read existing i18n text excel
		String[] existingExcels = StringUtil.split(args[0], ",");
		
		// Read I18N keys ignored excel
		String[] ignoreExcels = StringUtil.isEmpty(args[1]) ? new String[0] : StringUtil.split(args[1], ",");
		
		// Read sql list
		List<String> sqlFiles = new ArrayList<>();
		for (String item : StringUtil.split(args[2], ",")) {
			// "dir>12345678-01" adds only .sql files under dir whose stamp sorts after
			// 12345678-01; a plain directory adds every .sql file under it, and anything else is
			// taken as a single file path.
			if (item.contains(">")) {
				String[] pair = StringUtil.split(item, ">");
				addSqlFiles(sqlFiles, new File(pair[0]), pair[1]);
			}
			else {
				File file = new File(item);
				if (file.isDirectory()) {
					addSqlFiles(sqlFiles, file, null);
				}
				else {
					sqlFiles.add(item);
				}
			}
		}
		
		String outputFile = args[3];
		
		generate(existingExcels, ignoreExcels, sqlFiles, outputFile);
	}
	
	public static void generate(String[] existingExcels, String[] ignoreExcels, List<String> sqlFiles, String outputFile) {
		System.out.println("----------------------------------------");
		System.out.println("Loading ignore excels...");
		Set<String> ignoreKeys = new HashSet<>();
		for (String ignoreExcel : ignoreExcels) {
			ignoreKeys.addAll(loadIgnoreText(ignoreExcel));
		}
		
		System.out.println("Analyse SQL files...");
		// Maps each key to the name of the SQL file it came from; a key found in several files
		// keeps the file processed last.
		Map<String, String> keys = new HashMap<>();
		for (String sqlFile : sqlFiles) {
			System.out.println("Extracting I18N text in " + sqlFile + "...");
			String text = FileUtil.readTextFile(sqlFile);
			Set<String> set = new I18nExtractIterator(text).extract();
			for (String key : set) {
				if (!ignoreKeys.contains(key)) {
					keys.put(key, new File(sqlFile).getName());
				}
			}
		}
		
		System.out.println("Generating excel...");
		I18nExcel excel = new I18nExcel("zh-tw", 1);
		excel.loadFromFile(existingExcels);
		excel.setKeys(keys);
		// Ignored keys are removed again here because the loaded existing workbooks may still
		// contain them.
		excel.remove(ignoreKeys);
		excel.removeInvalidSpaces();
		excel.saveToFile(outputFile);
		
		System.out.println("Excel generated successfully.");
		System.out.println("----------------------------------------");
	}
	
	/**
	 * Returns the non-empty column-0 strings of the first sheet, skipping its first row; a missing
	 * file prints a notice and yields an empty set.
	 */
	private static Set<String> loadIgnoreText(String path) {
		InputStream in = null;
		try {
			Set<String> set = new HashSet<>();
			
			if (!FileUtil.fileExists(path)) {
				System.out.println("Ignore excel not exists: " + path);
				return set;
			}
			
			in = new FileInputStream(path);
			Workbook wb = WorkbookFactory.create(in);
			Sheet sheet = wb.getSheetAt(0);
			// Starting one past the first row skips the header row.
			for (int i = sheet.getFirstRowNum() + 1, m = sheet.getLastRowNum(); i <= m; i++) {
				Row row = sheet.getRow(i);
				// Rows whose first populated cell is not in column 0 are skipped, so rows with a
				// blank first column are not read.
				if (row != null && row.getFirstCellNum() == 0) {
					int j = 0;
					try {
						String text = row.getCell(j).getStringCellValue();
						if (!StringUtil.isEmpty(text)) {
							set.add(text);						
						}
					} catch (Exception e) {
						// A cell that is not a string cell makes getStringCellValue throw; the
						// exception is rethrown with the row and column to locate it.
						throw new RuntimeException("Cannot read cell [" + i + ", " + j + "] in file " + path, e); 
					}
				}
			}
			
			return set;
		} catch (IOException | InvalidFormatException e) {
			throw new RuntimeException(e);
		} finally {
			// Runs on every path, so the stream is closed even when reading the workbook fails.
			Closer.close(new Closeable[] { in });
		}
	}
	
	/**
	 * Walks directory recursively, adding the absolute path of each matching .sql file.
	 */
	private static void addSqlFiles(List<String> sqlFiles, File directory, String sqlVersion) {
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				addSqlFiles(sqlFiles, file, sqlVersion);
			}
			else if (file.getName().endsWith(".sql")) {
				// Plain string comparison orders the fixed-width stamps correctly, e.g.
				// "12345678-03" > "12345678-02"; when a version is given, files without a stamp
				// are left out.
				Matcher matcher = Pattern.compile("(\\d{8}-\\d{2})\\.sql$").matcher(file.getName());
				if (sqlVersion == null || (matcher.find() && matcher.group(1).compareTo(sqlVersion) > 0))
				sqlFiles.add(file.getAbsolutePath());
			}
		}
	}
	
}
