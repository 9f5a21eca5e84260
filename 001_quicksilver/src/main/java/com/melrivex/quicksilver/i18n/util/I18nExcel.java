package com.melrivex.quicksilver.i18n.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18nExcel {

	private static final Logger logger = LoggerFactory.getLogger(I18nExcel.class);

	public static final int ORDER_TYPE_LENGTH = 1;
	public static final int ORDER_TYPE_ALPHABET = 2;

	private String defaultLanguageCode;
	/**
	 * Chooses the getDataList order: ORDER_TYPE_ALPHABET sorts by key text, and any other value
	 * sorts by key length, then by text.
	 */
	private int outputFileOrderType = ORDER_TYPE_LENGTH;
	/**
	 * Column order for written sheets; the three codes added in the constructor come first and
	 * codes found in loaded headers follow.
	 */
	private List<String> languageCodes = new ArrayList<String>();
	/**
	 * Maps each key to its map from language code to text; addKey and addRow store the key itself
	 * under defaultLanguageCode.
	 */
	private Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
	private Map<String, String> keyFileMap = new HashMap<String, String>();

	public I18nExcel(String defaultLanguageCode, int outputFileOrderType) {
		this.defaultLanguageCode = defaultLanguageCode;
		this.outputFileOrderType = outputFileOrderType;

		languageCodes.add("zh-tw");
		languageCodes.add("zh-cn");
		languageCodes.add("en-us");
	}

	public void addLanguageCode(String languageCode) {
		if (!languageCodes.contains(languageCode)) {
			languageCodes.add(languageCode);
		}
	}

	public List<String> getLanguageCodes() {
		return languageCodes;
	}

	public int size() {
		return data.size();
	}

	public List<Map<String, String>> getDataList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(data.values());
		Collections.sort(list, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> map1, Map<String, String> map2) {
				int size1 = map1.size();
				int size2 = map2.size();
				// Entries holding a single language sort after all others: size1 = 1 and size2 = 3
				// returns 2, which places map1 later.
				if (size1 == 1 || size2 == 1) {
					if (size1 != size2) {
						return size2 - size1;
					}
				}
				String key1 = map1.get(defaultLanguageCode);
				String key2 = map2.get(defaultLanguageCode);
				if (outputFileOrderType == ORDER_TYPE_ALPHABET) {
					return key1.compareTo(key2);
				}
				// Length order puts "OK" (2) before "Cancel" (6); keys of equal length fall back
				// to alphabetical order.
				int len1 = key1.length();
				int len2 = key2.length();
				return len1 == len2 ? key1.compareTo(key2) : len1 - len2;
			}

		});
		return list;
	}

	/**
	 * Ignores empty keys and never replaces an existing entry, so texts already merged for a key
	 * survive.
	 */
	public void addKey(String key) {
		if (StringUtil.isEmpty(key)) {
			return;
		}
		if (!data.containsKey(key)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(defaultLanguageCode, key);
			data.put(key, map);
		}
	}

	public Set<String> getKeys() {
		return data.keySet();
	}

	/**
	 * Makes the key set match the given map: entries absent from it are dropped and new keys get a
	 * default-language-only entry. The map itself, not a copy, then becomes keyFileMap.
	 */
	public void setKeys(Map<String, String> keys) {
		// Remove keys
		List<String> removedKeys = new ArrayList<String>(data.keySet());
		// Iterates over a copy, because removing from data while iterating its own keySet would
		// throw ConcurrentModificationException.
		for (String key : removedKeys) {
			if (!keys.containsKey(key)) {
				data.remove(key);
			}
		}

		// Add keys
		for (String key : keys.keySet()) {
			addKey(key);
		}
		
		// Set key file map
		keyFileMap = keys;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	/**
	 * Rows without default-language text are dropped. A new key stores the caller's map itself,
	 * and for an existing key the incoming texts overwrite per language: merging {en-us: Save}
	 * into {zh-cn: k, en-us: Keep} leaves en-us as Save.
	 */
	public void addRow(Map<String, String> map) {
		String key = map.get(defaultLanguageCode);
		if (StringUtil.isEmpty(key)) {
			return;
		}
		Map<String, String> currentMap = data.get(key);
		if (currentMap == null) {
			data.put(key, map);
		} else {
			currentMap.putAll(map);
		}
	}

	public void remove(String key) {
		data.remove(key);
	}

	public void remove(Iterable<String> keys) {
		for (String key : keys) {
			data.remove(key);
		}
	}

	/**
	 * A path that does not exist is logged and skipped, while a read failure throws a
	 * RuntimeException and stops the remaining paths.
	 */
	public void loadFromFile(String... paths) {
		for (String path : paths) {
			if (!FileUtil.fileExists(path)) {
				logger.warn("I18N excel not exists: {}", path);
				continue;
			}

			InputStream in = null;
			try {
				in = new FileInputStream(path);
				Workbook wb = WorkbookFactory.create(in);
				Sheet sheet = wb.getSheetAt(0);

				// Read language codes
				Row titleRow = sheet.getRow(0);
				// Indexed by column number, so codes[i] names column i; empty header cells stay
				// null and their columns are skipped in every row.
				String[] codes = new String[titleRow.getLastCellNum()];
				for (int i = titleRow.getFirstCellNum(), n = titleRow.getLastCellNum(); i < n; i++) {
					Cell cell = titleRow.getCell(i);
					String languageCode = cell == null ? null : cell.getStringCellValue();
					if (StringUtil.isEmpty(languageCode)) {
						continue;
					}
					languageCode =  languageCode.trim();
					addLanguageCode(languageCode);
					codes[i] = languageCode;
				}

				// Read data rows
				for (int j = sheet.getFirstRowNum() + 1, m = sheet.getLastRowNum(); j <= m; j++) {
					Row row = sheet.getRow(j);
					if (row == null) {
						continue;
					}
					Map<String, String> map = new HashMap<String, String>();
					try {
						// Capping at codes.length ignores cells to the right of the header.
						for (int i = row.getFirstCellNum(), n = Math.min(codes.length,
								row.getLastCellNum()); i < n; i++) {
							String code = codes[i];
							try {
								Cell cell = row.getCell(i);
								// Every cell is read with getStringCellValue, so a cell POI cannot
								// return as text fails here and is reported with its zero-based
								// row and column.
								String text = cell == null ? null : cell.getStringCellValue();
								if (StringUtil.isEmpty(code) || StringUtil.isEmpty(text)) {
									continue;
								}
								map.put(code, text);
							} catch (Exception e) {
								throw new RuntimeException(
										"Cannot read cell [" + j + ", " + i + "] in file " + path, e);
							}
						}
					} catch (Exception e) {
						// RuntimeExceptions pass through unchanged, so the message carrying the
						// cell coordinates is not wrapped again.
						if (e instanceof RuntimeException) {
							throw (RuntimeException) e;
						}
						throw new RuntimeException("Cannot read row [" + j + "] in file " + path, e);
					}
					addRow(map);
				}
			} catch (Exception e) {
				// At the file level the same rule holds: only checked exceptions, such as those
				// from opening or parsing the workbook, get the file message.
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new RuntimeException("Cannot load file " + path, e);
			} finally {
				// Runs whether reading succeeded or failed, handing the stream to Closer.
				Closer.close(in);
			}

		}
	}

	public void saveToFile(String path) {
		byte[] bytes = getExcelBytes();
		FileUtil.writeBinaryFile(path, bytes);
	}

	/**
	 * For codes not starting with "zh-", this rejoins placeholders and closing tags split by a
	 * space, so "Hi $ {name}</ b>" becomes "Hi ${name}</b>". Calling put on an existing key is not
	 * a structural change, so it is allowed inside the keySet loop.
	 */
	public void removeInvalidSpaces() {
		for (Map<String, String> map : data.values()) {
			for (String key : map.keySet()) {
				if (key.startsWith("zh-")) {
					continue;
				}
				String value = map.get(key);
				value = StringUtil.replace(value, "$ {", "${");
				value = StringUtil.replace(value, "</ ", "</");
				map.put(key, value);
			}
		}
	}

	public byte[] getExcelBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Workbook wb = new XSSFWorkbook();
			Font titleFont = wb.createFont();
			titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			CellStyle titleStyle = wb.createCellStyle();
			titleStyle.setFont(titleFont);
			titleStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
			titleStyle.setAlignment(CellStyle.ALIGN_CENTER);
			CellStyle contentStyle = wb.createCellStyle();
			contentStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
			contentStyle.setWrapText(true);
			Sheet transSheet = createSheet(wb, "translation", titleStyle, false);
			Sheet todoSheet = null;
			int columnCount = languageCodes.size();
			for (Map<String, String> map : getDataList()) {
				boolean hasEmptyCell = false;
				for (int i = 0; i < columnCount; i++) {
					if (StringUtil.isEmpty(map.get(languageCodes.get(i)))) {
						hasEmptyCell = true;
						break;
					}
				}
				if (hasEmptyCell && todoSheet == null) {
					todoSheet = createSheet(wb, "todo", titleStyle, true);
				}
				Sheet sheet = hasEmptyCell ? todoSheet : transSheet;
				// Row 0 holds the titles, so the first data row lands at index 1.
				Row row = sheet.createRow(sheet.getLastRowNum() + 1);
				for (int i = 0; i < columnCount; i++) {
					String text = map.get(languageCodes.get(i));
					Cell cell = row.createCell(i);
					cell.setCellStyle(contentStyle);
					// Missing texts become empty cells, and present texts are trimmed.
					cell.setCellValue(StringUtil.isEmpty(text) ? "" : text.trim());
				}
				if (hasEmptyCell) {
					String tailCellText = "";
					String key = map.get(defaultLanguageCode);
					if (!StringUtil.isEmpty(key)) {
						if (keyFileMap.containsKey(key)) {
							tailCellText = keyFileMap.get(key);
						}
					}
					Cell cell = row.createCell(columnCount);
					cell.setCellValue(tailCellText);
				}
			}
			wb.write(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			Closer.close(out);
		}
	}

	private Sheet createSheet(Workbook wb, String name, CellStyle titleStyle, boolean isTodo) {
		Sheet sheet = wb.createSheet(name);
		Row titleRow = sheet.createRow(0);
		for (int i = 0; i < languageCodes.size(); i++) {
			// POI widths are in units of 1/256 of a character, so 256 * 50 is about 50 characters.
			sheet.setColumnWidth(i, 256 * 50);
			Cell cell = titleRow.createCell(i);
			cell.setCellStyle(titleStyle);
			cell.setCellValue(languageCodes.get(i));
		}
		if (isTodo) {
			int n = languageCodes.size();
			sheet.setColumnWidth(n, 256 * 35);
			Cell cell = titleRow.createCell(n);
			cell.setCellStyle(titleStyle);
			cell.setCellValue("file");
		}
		// Keeps the first three columns and the title row visible while scrolling.
		sheet.createFreezePane(3, 1);
		return sheet;
	}

	public static void main(String[] args) {
		I18nExcel excel = new I18nExcel("zh-cn", I18nExcel.ORDER_TYPE_LENGTH);
		excel.loadFromFile("L:/i18n01.xlsx");
		excel.saveToFile("L:/i18n03.xlsx");
	}
}
