/*
 * Turns record data into Excel workbooks and SQL scripts, each after a global privilege check. The
 * two getExcelFile overloads take the unit name as the sheet name and load the title fields. They
 * build one ExcelExportModel, pass it to generateExcel and log the exported row count.
 * generateExcel (streaming workbook written to a temp file) and getExcelBytes (in-memory workbook
 * returned as bytes) both fill the workbook through writeExcel, which splits records across sheets
 * and stops at the configured maximum. getHtmlTableExcelBytes lays out a grid of merged cells, and
 * the SQL methods build drop, DDL and insert text through ExportUtil.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.ExcelUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.model.ExcelExportModel;
import com.melrivex.quicksilver.layout.model.HtmlCellModel;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.layout.type.GeneratedExcel;
import com.melrivex.quicksilver.layout.util.ExportUtil;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExportServiceImpl extends BaseServiceImpl implements ExportService {
	//Excel Sheet的最大容量
	private static final int EXCEL_SHEET_SIZE = 50000;
	
	/**
	 * Builds a new bold, centered style on each call, so writeExcel calls it once per workbook and
	 * shares it across every sheet's title row.
	 */
	private CellStyle getExcelTitleStyle(Workbook wb) {
		Font boldFont = wb.createFont();
		boldFont.setBoldweight((short) 0x2bc);
		boldFont.setFontName("宋体");
		
		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setFont(boldFont);
		return style;
	}
	
	@Override
	public File getExcelFile(ServiceContext sc, UUID listId, Iterable<? extends Record> data) {
		DaoContext dc = sc.getDaoContext();
		UUID userId = sc == null ? null : sc.getUserId();
		ListModel list = ListHome.getDao().getItem(dc, listId);
		UUID unitId = list.getUnitId();
		String sheetName = UnitHome.getDao().getItem(dc, unitId).getName();
		DataSet<FieldModel> ds = ListHome.getDao().getTitleFields(dc, listId, userId);
		FieldModel[] fields = ArrayUtil.toArray(FieldModel.class, ds);
		ExcelExportModel model = new ExcelExportModel(sheetName, fields, data);
		
		GeneratedExcel excel = generateExcel(sc, model);
		// The logged count is writeExcel's total, which is capped by the maximum export count and
		// so can be smaller than the size of data.
		BusinessLogHome.getService().log(sc, "Export", unitId, null, excel.getRowCount() + "");
		return excel.getFile();
	}
	
	@Override
	public File getExcelFile(ServiceContext sc, UUID unitId, String[] fieldNames, Iterable<? extends Record> data) {
		DaoContext dc = sc.getDaoContext();
		UUID userId = sc == null ? null : sc.getUserId();
		String sheetName = UnitHome.getDao().getItem(dc, unitId).getName();
		List<FieldModel> list = ListHome.getDao().getTitleFields(dc, unitId, fieldNames, userId);
		FieldModel[] fields = ArrayUtil.toArray(FieldModel.class, list);
		ExcelExportModel model = new ExcelExportModel(sheetName, fields, data);
		
		GeneratedExcel excel = generateExcel(sc, model);
		BusinessLogHome.getService().log(sc, "Export", unitId, null, excel.getRowCount() + "");
		return excel.getFile();
	}
	
	@Override
	public GeneratedExcel generateExcel(ServiceContext sc, ExcelExportModel... models) {
		// The privilege check runs before the workbook or temp file is created.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.EXCEL_EXPORT);
		// POI makes its temporary folder once, so it is made again when another JVM's exit deleted it
		new File(System.getProperty("java.io.tmpdir"), "poifiles").mkdirs();
		SXSSFWorkbook wb = new SXSSFWorkbook();
		OutputStream out = null;
		try {
			GeneratedExcel excel = new GeneratedExcel();
			excel.setRowCount(writeExcel(sc, wb, models));
			excel.setFile(TempFileUtil.randomTempFile("xlsx"));
			out = new FileOutputStream(excel.getFile());
			wb.write(out);
			return excel;
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			// The stream is closed before dispose so the file is fully written, and dispose
			// removes the streaming workbook's own temporary files even when writing failed.
			Closer.close(out);
			wb.dispose();
		}
	}
	
	@Override
	public byte[] getExcelBytes(ServiceContext sc, ExcelExportModel... models) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.EXCEL_EXPORT);
		ByteArrayOutputStream out = null;
		try {
			Workbook wb = new XSSFWorkbook();
			// The row count returned by writeExcel is dropped here; only the bytes are returned.
			writeExcel(sc, wb, models);
			out = new ByteArrayOutputStream();
			wb.write(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			Closer.close(out);
		}
	}
	
	/**
	 * Returns the number of records written across all models. The count is shared by all models,
	 * so once it reaches the maximum the rest are skipped, possibly partway through a model.
	 */
	private int writeExcel(ServiceContext sc, Workbook wb, ExcelExportModel... models) {
		CellStyle titleStyle = getExcelTitleStyle(wb);
		Font contentFont = wb.createFont();
		contentFont.setFontName("宋体");
		
		//标题行+记录行的导出模式
		int maxCount = QsParameter.getExcelMaxExportCount();
		int count = 0;
		for (ExcelExportModel model : models) {
			String sheetName = ExcelUtil.removeUnsupportedCharactersForSheetName(model.getSheetName());
			FieldModel[] fields = model.getFields();
			int[] cellTypes = new int[fields.length];
			CellStyle[] cellStyles = new CellStyle[fields.length];
			// Cell type and style are resolved once per column for each model and reused for every
			// row; the content font is set on each style.
			for (int i = 0; i < fields.length; i++) {
				cellTypes[i] = BoxUtil.getExcelCellType(sc, fields[i]);
				cellStyles[i] = BoxUtil.getExcelCellStyle(sc, fields[i], wb);
				cellStyles[i].setFont(contentFont);
			}
			
			int index = 0;
			Sheet sheet = null;
			for (Record record : model.getData()) {
				//如果要新建一个Sheet，则需要增加标题行
				if (index % EXCEL_SHEET_SIZE == 0) {
					// A new sheet starts whenever index is a multiple of EXCEL_SHEET_SIZE,
					// including 0, so sheet is set before the first row is written. Records then
					// go to row 1 + index % EXCEL_SHEET_SIZE, e.g. index 49999 to row 50000 and
					// index 50000 to row 1 of the second sheet.
					String thisSheetName = sheetName;
					// The first sheet keeps the plain name and later ones get a number, e.g. index
					// 100000 gives "Name(3)".
					if (index > 0) {
						thisSheetName += "(" + (1 + index / EXCEL_SHEET_SIZE) + ")";
					}
					sheet = wb.createSheet(thisSheetName);
					// Freezing below row 0 keeps the title row visible while scrolling.
					sheet.createFreezePane(0, 1);
					Row titleRow = sheet.createRow(0);

					for (int k = 0; k < fields.length; k++) {
						FieldModel field = fields[k];
						int width = field.getListWidth();
						Cell cell = titleRow.createCell(k);
						cell.setCellStyle(titleStyle);
						cell.setCellValue(field.getTitle());
						// The list width is passed as pixels and converted by pixelToWidth.
						sheet.setColumnWidth(k, pixelToWidth(width));
						sheet.setDefaultColumnStyle(k, cellStyles[k]);
					}
				}

				//写入一行记录
				Row row = sheet.createRow(1 + index % EXCEL_SHEET_SIZE);
				for (int i = 0; i < fields.length; i++) {
					FieldModel field = fields[i];
					Cell cell = row.createCell(i, cellTypes[i]);
					cell.setCellStyle(cellStyles[i]);
					// A field without a name has no value in the record, so its cell is left
					// blank.
					if (StringUtil.isEmpty(field.getName())) {
						cell.setCellType(Cell.CELL_TYPE_BLANK);
					} else if (cellTypes[i] == Cell.CELL_TYPE_NUMERIC) {
						// A null numeric value becomes a blank cell rather than zero.
						if (record.get(field.getName()) == null) {
							cell.setCellType(Cell.CELL_TYPE_BLANK);
						} else if ("InputBox-Percent".equals(field.getType())) {
							// Percent inputs hold whole percentages, so 25 is written as 0.25.
							cell.setCellValue(record.getDouble(field.getName()) / 100);
						} else {
							cell.setCellValue(record.getDouble(field.getName()));
						}
					} else {
						// Non-numeric values are formatted by BoxUtil and cut to 32767 characters,
						// the Excel limit for cell text.
						String text = BoxUtil.getExcelCellText(sc, field, record);
						cell.setCellValue(StringUtil.trunc(text, 32767));
					}
				}
				
				index++;
				count++;
				//超过最大处理数，则停止处理
				if (count >= maxCount) {
					return count;
				}
			}
		}
		
		return count;
	}
	
	@Override
	public byte[] getHtmlTableExcelBytes(ServiceContext sc, HtmlCellModel[] cells) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.EXCEL_EXPORT);
		//计算单元格的行列数
		int rowCount = 0;
		// The grid size is the furthest extent of any cell, so a cell at row 2 with row span 3
		// means at least 5 rows; an empty array gives an empty sheet.
		int colCount = 0;
		for (HtmlCellModel model : cells) {
			rowCount = Math.max(rowCount,  model.getRowIndex() + model.getRowSpan());
			colCount = Math.max(colCount, model.getColIndex() + model.getColSpan());
		}
		
		//创建所有的行列
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Workbook wb = new XSSFWorkbook();
			Sheet sheet = wb.createSheet("Grid");
			// All rows are created up front so that sheet.getRow below finds a row for every cell,
			// including rows covered only by spans.
			for (int i = 0; i < rowCount; i++) {
				Row row = sheet.createRow(i);
				row.setHeight((short) 300); //300代表15磅
			}
			for (int i = 0; i < colCount; i++) {
				// Every column gets a fixed 150-pixel width, which pixelToWidth turns into 5485
				// units.
				sheet.setColumnWidth(i, pixelToWidth(150));
			}
			
			//循环填充每一行
			Font boldFont = wb.createFont();
			boldFont.setBoldweight((short) 0x2bc);
			Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
			for (HtmlCellModel model : cells) {
				int rowIndex = model.getRowIndex();
				int colIndex = model.getColIndex();
				int rowSpan = model.getRowSpan();
				int colSpan = model.getColSpan();
				
				//创建单元格样式
				String key = model.isBold() + "-" + model.getExcelAlign();
				// Styles are cached per bold flag and alignment pair, so one style is created per
				// combination rather than one per cell.
				if (!styles.containsKey(key)) {
					CellStyle style = wb.createCellStyle();
					if (model.isBold()) {
						style.setFont(boldFont);
					}
					style.setAlignment(model.getExcelAlign());
					style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
					styles.put(key, style);
				}
				
				//填充单元格
				Cell cell = sheet.getRow(rowIndex).createCell(colIndex);
				cell.setCellStyle(styles.get(key));
				cell.setCellValue(model.getText());
				// The merged range is inclusive: row 2 with span 3 covers rows 2 to 4.
				if (rowSpan > 1 || colSpan > 1) {
					CellRangeAddress region = new CellRangeAddress(rowIndex, rowIndex + rowSpan - 1, colIndex, colIndex + colSpan - 1);
					sheet.addMergedRegion(region);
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
	
	/**
	 * Converts pixels to column width units of 1/256 of a character at 7 pixels per character.
	 * Zero or negative input falls back to 100 pixels, giving 25600 / 7 = 3657 with integer
	 * division.
	 */
	private int pixelToWidth(int pixel) {
		return (pixel <= 0 ? 100 : pixel) * 256 / 7;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSqlText(ServiceContext sc, UUID unitId, DataSet<?> data) {
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		return getSqlText(sc, unit.getDataSource(), unit.getTable(), data);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSqlText(ServiceContext sc, String tableName, DataSet<?> data) {
		// Uses the data source named "default".
		return getSqlText(sc, "default", tableName, data);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSqlText(ServiceContext sc, String dsName, String tableName, DataSet<?> data) {
		try {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		} catch (Exception e) {
			//无权限时返回错误信息，而不抛出异常
			return e.getMessage();
		}
		return ExportUtil.getInsertText(sc, dsName, tableName, data);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONArray getTablesJson(ServiceContext sc, String dataSourceId) {
		DaoContext dc = sc.getDaoContext();
		UnitDao unitDao = UnitHome.getDao();
		
		// Maps table name to unit name for entity units only; if two units share a table, the
		// later one wins.
		Map<String, String> map = new HashMap<String, String>();
		for (UnitModel unit : unitDao.getItems(dc, null, "FEditId = ?", null, UnitHome.EDITID_ENTITY)) {
			map.put(unit.getTable(), unit.getName());
		}
		
		JSONArray json = new JSONArray();
		// Every table in the data source is listed, and "unit" is added only for tables that an
		// entity unit maps to.
		for (String table : ExportHome.getDao().getAllTables(dc, dataSourceId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "table", table);
			if (map.containsKey(table)) {
				JsonUtil.put(item, "unit", map.get(table));
			}
			JsonUtil.put(json, item);
		}
		return json;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTableDataSql(ServiceContext sc, String dsName, String[] tableNames) {
		try {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		} catch (Exception e) {
			//无权限时返回错误信息，而不抛出异常
			return e.getMessage();
		}
		
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		//先删除所有表
		for (String tableName : tableNames) {
			// Table names are appended as given, with no quoting.
			sb.append("drop table ").append(tableName).append(";\n");
		}

		//再循环创建所有表
		for (String tableName : tableNames) {
			sb.append("\n").append(ExportUtil.getDdlText(dsName, tableName)).append(";\n");
		}

		//最后写入表记录
		for (String tableName : tableNames) {
			// Tables with no rows add no insert text. The nested getSqlText repeats the privilege
			// check that already passed above.
			DataSet<?> ds = ExportHome.getDao().getTableData(dc, dsName, tableName);
			if (!ds.isEmpty()) {
				sb.append("\n");
				sb.append(getSqlText(sc, dsName, tableName, ds));
			}
		}
		
		return sb.toString();
	}
}
