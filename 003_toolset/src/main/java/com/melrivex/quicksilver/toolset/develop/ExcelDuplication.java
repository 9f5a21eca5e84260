/*
 * Reports repeated values within each column of a workbook's first sheet. Row 0 holds the column
 * titles. For each titled column, every later row's text is trimmed and counted. Values seen more
 * than once are printed under the title with their count, and processing stops at the first empty
 * title.
 */
package com.melrivex.quicksilver.toolset.develop;

import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The excel duplication utility.
 *
 */
public class ExcelDuplication {
    public static void main(String[] args) throws Exception {
        InputStream in = null;
        try {
            // The first argument names the workbook; without one the fixed path is read.
            in = new FileInputStream(args.length > 0 ? args[0]
                    : "L:/workspace/QS-201-quicksilver/package/common/application/extension/i18n/system/default.xlsx");
            Workbook wb = WorkbookFactory.create(in);
            Sheet sheet = wb.getSheetAt(0);
            Row titleRow = sheet.getRow(0);
            int firstColumn = titleRow.getFirstCellNum();
            int lastColumn = titleRow.getLastCellNum();

            // getLastCellNum is one past the last cell, so the loop reaches the last title.
            for (int i = firstColumn; i < lastColumn; i++) {
                String language = titleRow.getCell(i, Row.CREATE_NULL_AS_BLANK).getStringCellValue();
                if (StringUtil.isEmpty(language)) {
                    // Returning here ends the whole program, not just this column; the finally
                    // block still closes the stream.
                    return;
                }

                Map<String, Integer> map = new HashMap<>();
                for (int j = sheet.getFirstRowNum() + 1; j <= sheet.getLastRowNum(); j++) {
                    Row row = sheet.getRow(j);
                    if (row == null) {
                        continue;
                    }
                    Cell cell = row.getCell(i, Row.CREATE_NULL_AS_BLANK);
                    String value = cell.getStringCellValue();

                    // An empty cell is reported with its zero-based column and row but is still
                    // counted under the empty key, so two empty cells also show up as a duplicate.
                    if (StringUtil.isEmpty(value)) {
                        System.out.println("empty cell: [" + i + ", " + j + "]");
                    }

                    // Trimming makes "Save" and "Save " count as one value, which is printed as "2
                    // Save".
                    String key = value.trim();
                    map.put(key, map.containsKey(key) ? map.get(key) + 1 : 1);
                }

                System.out.println(language);
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    if (entry.getValue() > 1) {
                        System.out.println(entry.getValue() + " " + entry.getKey());
                    }
                }
                System.out.println();
            }
        }
        finally {
            Closer.close(in);
        }
    }
}
