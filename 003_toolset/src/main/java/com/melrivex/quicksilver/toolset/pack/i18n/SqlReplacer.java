/*
 * Translates i18n literals in SQL text. getI18nMap builds a source-to-target text map from two
 * language columns of a workbook, and replace rewrites each literal that I18nIterator finds using
 * that map; the four-argument replace combines both steps.
 */
package com.melrivex.quicksilver.toolset.pack.i18n;

import com.melrivex.quicksilver.i18n.util.I18nExcel;
import com.melrivex.quicksilver.toolset.pack.i18n.iterator.I18nReplaceIterator;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlReplacer {
	private static final Logger logger = LoggerFactory.getLogger(SqlReplacer.class);
	
	public static String replace(String sql, Map<String, String> map) {
		return new I18nReplaceIterator(sql, map).replace();
	}
	
	public static Map<String, String> getI18nMap(String excelPath, String fromLanguage, String toLanguage) {
		I18nExcel excel = new I18nExcel("zh-tw", 2);
		excel.loadFromFile(new String[] { excelPath });
		
		Map<String, String> map = new HashMap<>();
		for (Map<String, String> row : excel.getDataList()) {
			// Each row maps its fromLanguage text to its toLanguage text; a later row with the
			// same source text overwrites an earlier one.
			map.put(row.get(fromLanguage), row.get(toLanguage));
			logger.debug("{} -> {}", row.get(fromLanguage), row.get(toLanguage));
		}
		
		return map;
	}
	
	public static String replace(String sql, String excelPath, String fromLanguage, String toLanguage) {
		Map<String, String> map = getI18nMap(excelPath, fromLanguage, toLanguage);
		return replace(sql, map);
	}
	
}
