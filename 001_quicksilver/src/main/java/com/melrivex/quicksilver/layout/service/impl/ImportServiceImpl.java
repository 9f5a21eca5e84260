/*
 * Manages spreadsheet import for an entity unit: per-unit import settings, an empty template
 * workbook, running an upload, and fetching the results. The settings are the template columns,
 * the duplicate-detection field groups and the column-title-to-field mappings. importData saves
 * the upload to disk and writes a log record, then hands the first sheet to an ImportTask on a new
 * thread and returns the log id right away. The caller polls getImportProgressJson with that id
 * and later downloads the success, error or ignore workbooks through getResultFile. The worker
 * builds those workbooks row by row and writes them under the same dated path scheme. Progress is
 * read from an in-memory map on a single node and from the database when clustering is enabled.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.TimedMap;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.ExcelUtil;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ImportHome;
import com.melrivex.quicksilver.layout.model.ImportDuplicationModel;
import com.melrivex.quicksilver.layout.model.ImportLogModel;
import com.melrivex.quicksilver.layout.model.ImportMappingModel;
import com.melrivex.quicksilver.layout.service.ImportService;
import com.melrivex.quicksilver.layout.service.impl.box.MultiCheckBox;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of ImportService
 *
 */
public class ImportServiceImpl extends BaseServiceImpl implements ImportService {
	/**
	 * Used by the worker thread to log per-row failures at debug level, so failed rows do not
	 * flood normal logs.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(ImportServiceImpl.class);

	/**
	 * Result types; each one is both a key into the worker's workbook map and part of the result
	 * file name, so they must stay safe for file names.
	 */
	private static final String RESULT_SUCCESS = "success";
	private static final String RESULT_ERROR = "error";
	private static final String RESULT_IGNORE = "ignore";

	/**
	 * Single-node mode puts the same ImportLogModel instance the worker mutates here, so progress
	 * polling sees live counts without reading the database.
	 */
	private TimedMap<UUID, ImportLogModel> importMap = new TimedMap<UUID, ImportLogModel>(
			86400 * 1000); // cached for 24 hours

	/**
	 * Builds the settings screen data: the unit's visible fields as value/text pairs, the
	 * effective template columns and duplicate groups (both falling back to defaults when none are
	 * saved), and the saved column mappings.
	 */
	@Override
	public JSONObject getConfigJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		JSONArray fields = new JSONArray();
		for (FieldModel field : FieldHome.getDao().getVisibleItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			fields.put(item);
		}

		JSONArray templateFieldNames = new JSONArray();
		for (String fieldName : getTemplateFieldNames(sc, unitId)) {
			templateFieldNames.put(fieldName);
		}

		JSONArray duplicationConfigs = new JSONArray();
		for (ImportDuplicationModel dup : getDuplicationConfigs(sc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "groupIndex", dup.getGroupIndex());
			JsonUtil.put(item, "fieldName", dup.getFieldName());
			duplicationConfigs.put(item);
		}

		// Mappings use the "F"-prefixed keys, unlike the other arrays, so the client must read
		// them by those exact names.
		JSONArray fieldMappings = new JSONArray();
		for (ImportMappingModel mapping : ImportHome.getDao().getFieldMappings(
				dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "FColumnTitle", mapping.getColumnTitle());
			JsonUtil.put(item, "FFieldName", mapping.getFieldName());
			JsonUtil.put(item, "FLocked", mapping.isLocked());
			fieldMappings.put(item);
		}

		JSONObject js = new JSONObject();
		JsonUtil.put(js, "fields", fields);
		JsonUtil.put(js, "templateFieldNames", templateFieldNames);
		JsonUtil.put(js, "duplicationConfigs", duplicationConfigs);
		JsonUtil.put(js, "fieldMappings", fieldMappings);
		return js;
	}

	/**
	 * Requires the unit-management privilege and replaces all three settings for the unit in
	 * sequence through the same DaoContext.
	 */
	@Override
	public void saveConfig(ServiceContext sc, UUID unitId,
			String[] templateFieldNames,
			ImportDuplicationModel[] duplicationConfigs,
			ImportMappingModel[] mappings) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.UNIT_MANAGE);

		DaoContext dc = sc.getDaoContext();

		ImportHome.getDao().setTemplateFieldNames(dc, unitId,
				templateFieldNames);
		ImportHome.getDao().setDuplicationConfigs(dc, unitId,
				duplicationConfigs);
		ImportHome.getDao().setFieldMappings(dc, unitId, false, mappings);
	}

	/**
	 * Each workbook needs its own styles, so this and createDataCellStyle are called once per
	 * workbook, both for the template and for each result workbook.
	 */
	private CellStyle createTitleCellStyle(Workbook wb) {
		Font font = wb.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		font.setFontName("宋体");

		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}

	private CellStyle createDataCellStyle(Workbook wb) {
		Font font = wb.createFont();
		font.setFontName("宋体");

		CellStyle style = wb.createCellStyle();
		style.setFont(font);
		return style;
	}

	/**
	 * Produces an .xlsx with one header row holding the titles of the template fields, frozen so
	 * it stays visible while scrolling, and every column preset to the data style.
	 */
	@Override
	public byte[] getTemplateExcelBytes(ServiceContext sc, UUID unitId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			DaoContext dc = sc.getDaoContext();

			Workbook wb = new XSSFWorkbook();

			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			String sheetName = ExcelUtil.removeUnsupportedCharactersForSheetName(unit.getName());
			Sheet sheet = wb.createSheet(sheetName);
			sheet.createFreezePane(0, 1);

			CellStyle titleStyle = createTitleCellStyle(wb);
			CellStyle dataStyle = createDataCellStyle(wb);

			Row titleRow = sheet.createRow(0);

			List<String> fieldNames = getTemplateFieldNames(sc, unitId);
			for (int i = 0, n = fieldNames.size(); i < n; ++i) {
				// Each template field name is looked up again to get its title and list width; the
				// column index follows the template order.
				FieldModel field = FieldHome.getDao().getItem(dc, unitId,
						fieldNames.get(i));

				int width = field.getListWidth();
				Cell cell = titleRow.createCell(i);
				cell.setCellStyle(titleStyle);
				cell.setCellValue(field.getTitle());
				sheet.setDefaultColumnStyle(i, dataStyle);
				// POI widths are in 1/256 of a character; a list width of 140 becomes 140*256/7 =
				// 5120 units (20 characters), and zero or negative widths fall back to 100.
				sheet.setColumnWidth(i, (width <= 0 ? 100 : width) * 256 / 7);
			}

			wb.write(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			// Closing a ByteArrayOutputStream has no effect on the bytes already returned, so any
			// failure here is ignored.
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Saved template names win; an empty saved list means the DAO's default names are used
	 * instead.
	 */
	private List<String> getTemplateFieldNames(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		List<String> fieldNames = ImportHome.getDao().getTemplateFieldNames(
				dc, unitId);
		if (fieldNames.isEmpty()) {
			fieldNames = ImportHome.getDao().getDefaultTemplateFieldNames(dc,
					unitId);
		}
		return fieldNames;
	}

	/**
	 * When no duplicate groups are saved, a single default group is built from the unit's name
	 * field with its postfix trimmed.
	 */
	private Iterable<ImportDuplicationModel> getDuplicationConfigs(
			ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		DataSet<ImportDuplicationModel> ds = ImportHome.getDao()
				.getDuplicationConfigs(dc, unitId);
		if (ds.size() > 0) {
			return ds;
		}

		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		List<ImportDuplicationModel> list = new ArrayList<ImportDuplicationModel>();
		String fieldName = FieldModel.trimPostfix(unit.getNameField());
		list.add(new ImportDuplicationModel(unitId, fieldName, 1, 1));
		return list;
	}

	/**
	 * Emits a one-line script call that reapplies the saved template columns, e.g. java
	 * setImportTemplateFields('<unitId>', 'name,code');. Returns null when nothing is saved, and
	 * unlike getTemplateFieldNames it does not fall back to defaults.
	 */
	@Override
	public String getTemplateFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		List<String> list = ImportHome.getDao().getTemplateFieldNames(dc,
				unitId);
		if (list.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder(200);
		sb.append("java setImportTemplateFields('");
		sb.append(unitId).append("', '")
				.append(StringUtil.join(list, ",")).append("');\n");
		return sb.toString();
	}

	/**
	 * Builds a relative disk path under a date folder, e.g. unit code "Sales.Order" with type
	 * "error" gives import/yyyy/MM/dd/sales-order-<logId>-error.xlsx. Writers and readers must
	 * pass the same date, which is why result files always use the log's start time.
	 */
	private static String getPath(Date date, String unitCode, UUID logId,
			String type, String extension) {
		String dir = "import/" + new SimpleDateFormat("yyyy/MM/dd").format(date);

		String fileName = unitCode.toLowerCase().replaceAll("\\.", "-") + "-"
				+ logId + "-" + type + "." + extension;

		return dir + "/" + fileName;
	}

	/**
	 * Requires the Excel-import privilege, keeps the raw upload as the "input" file, then opens it
	 * from disk with WorkbookFactory so both .xls and .xlsx are accepted.
	 */
	@Override
	public UUID importData(ServiceContext sc, UUID unitId,
			String dupliationAction, FileItem fileItem) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.EXCEL_IMPORT);
		DaoContext dc = sc.getDaoContext();

		try {
			Date now = new Date();
			UUID logId = UuidUtil.randomUuid();

			String unitCode = UnitHome.getDao().getItem(dc, unitId).getCode();

			String extension = FileUtil
					.extractFileExtension(fileItem.getName());
			String path = getPath(now, unitCode, logId, "input", extension);

			DiskFileUtil.write(path, fileItem.getInputStream());
			Workbook wb = WorkbookFactory.create(DiskFileUtil
					.openInputStream(path));
			// Only the first sheet is imported; its row 0 is treated as the header.
			Sheet sheet = wb.getSheetAt(0);

			ImportLogModel log = new ImportLogModel();
			log.setId(logId);
			// Counts the rows after the header: first row 0 and last row 10 give 10, which the
			// worker reads as rows 1 to 10.
			log.setTotalCount(sheet.getLastRowNum() - sheet.getFirstRowNum());
			log.setUnitId(unitId);
			log.setUserId(sc.getUserId());
			log.setStartTime(new Date());

			// The log is inserted before the task is built, so the record exists even if the
			// ImportTask constructor rejects the sheet.
			ImportHome.getDao().insertLog(dc, log);
			if (!Cluster.isEnabled()) {
				// Expired entries are purged only here, when a new import starts.
				importMap.clearTimeoutEntries();
				importMap.put(logId, log);
			}

			// The constructor runs on the caller's thread, so its "no data" and "no column" errors
			// reach the caller; only row processing happens on the new thread.
			Runnable task = new ImportTask(sc, sheet, dupliationAction, log);
			new Thread(task).start();

			return logId;
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} catch (InvalidFormatException e) {
			throw new SystemException("Qs.Import.InvalidFormat", e);
		}
	}

	/**
	 * Returns the running counters and the finished flag for the polling client. Only the user who
	 * started the import may read them.
	 */
	@Override
	public JSONObject getImportProgressJson(ServiceContext sc, UUID logId) {
		DaoContext dc = sc.getDaoContext();

		ImportLogModel log = Cluster.isEnabled() ? ImportHome.getDao()
				.getLog(dc, logId) : importMap.get(logId);
		if (!log.getUserId().equals(sc.getUserId())) {
			throw new SystemException("Qs.Import.UserNotMatch");
		}
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "totalCount", log.getTotalCount());
		JsonUtil.put(json, "successCount", log.getSuccessCount());
		JsonUtil.put(json, "errorCount", log.getErrorCount());
		JsonUtil.put(json, "ignoreCount", log.getIgnoreCount());
		JsonUtil.put(json, "finished", log.isFinished());
		JsonUtil.put(json, "errorMessage", log.getErrorMessage());
		return json;
	}

	@Override
	public FileResult getResultFile(ServiceContext sc, UUID logId,
			String resultType) {
		// Restricting the type to the three known values keeps the value used in the file path to
		// one of the names the worker writes.
		if (!RESULT_SUCCESS.equals(resultType)
				&& !RESULT_ERROR.equals(resultType)
				&& !RESULT_IGNORE.equals(resultType)) {
			throw new IllegalArgumentException("Invalid result type: "
					+ resultType);
		}
		DaoContext dc = sc.getDaoContext();

		ImportLogModel log = Cluster.isEnabled() ? ImportHome.getDao().getLog(
				dc, logId) : importMap.get(logId);
		// In single-node mode a missing entry means the 24-hour cache has expired.
		if (log == null) {
			throw new SystemException("Qs.Import.LinkTimeout");
		}
		if (!log.getUserId().equals(sc.getUserId())) {
			throw new SystemException("Qs.Import.UserNotMatch");
		}
		String unitCode = UnitHome.getDao().getItem(dc, log.getUnitId())
				.getCode();
		// The log's start time picks the same date folder the worker used when it wrote the file.
		String path = getPath(log.getStartTime(), unitCode, logId, resultType,
				"xlsx");
		return DiskFileUtil.getDownloadResult(path, resultType + ".xlsx");
	}

	/**
	 * Processes every data row of one sheet on a background thread. Each row is turned into an
	 * entity model, checked against the duplicate groups, and then created, updated or ignored.
	 * The source row is copied into a workbook for its result, and the shared log counters are
	 * updated.
	 */
	private class ImportTask implements Runnable {
		/**
		 * The duplication action "create" skips duplicate detection entirely, "update" overwrites
		 * the matched entity, and any other value ignores rows that have a match.
		 */
		private static final String CREATE = "create";
		private static final String UPDATE = "update";

		ServiceContext sc;

		private Sheet sheet;
		private String dupliationAction;
		private ImportLogModel log;

		private UUID unitId;
		/**
		 * Maps a sheet column index to the field it fills, built once from the header row.
		 */
		private Map<Integer, FieldModel> fieldMap;
		/**
		 * Each inner list is one group of field names that must all match for a row to count as a
		 * duplicate; groups are tried in order.
		 */
		private List<List<String>> duplicationConditions;

		/**
		 * Caches entity lookups by "unitId~name", including misses, so repeated names in a sheet
		 * hit the database once.
		 */
		private Map<String, UUID> entityMap = new HashMap<String, UUID>();
		/**
		 * One lazily created result workbook per result type; only types that occurred are written
		 * to disk at the end.
		 */
		private Map<String, Workbook> excelMap = new HashMap<String, Workbook>();
		/**
		 * A date CellStyle belongs to one workbook, so one is cached per result type instead of
		 * being shared.
		 */
		private Map<String, CellStyle> dateStyleMap = new HashMap<String, CellStyle>();

		public ImportTask(ServiceContext sc, Sheet sheet,
				String dupliationAction, ImportLogModel log) {
			this.sc = sc;

			this.sheet = sheet;
			this.dupliationAction = dupliationAction;
			this.log = log;

			unitId = log.getUnitId();

			// A last row index of 0 or less means the sheet has at most a header row.
			if (sheet.getLastRowNum() <= 0) {
				throw new SystemException("Qs.Import.NoData");
			}

			fieldMap = getFieldMap();
			if (fieldMap.isEmpty()) {
				throw new SystemException("Qs.Import.NoColumn");
			}
			duplicationConditions = getDuplicationConditions();

			// The flag is set on the same context the worker thread later uses for every create
			// and update.
			sc.setAttribute("isImport", true);
		}

		@Override
		public void run() {
			// The new thread has no context of its own, so the caller's context is bound to it
			// before any service call.
			ServiceContext.setThreadInstance(sc);
			run(sc, Registry.<EntityModel> getEntityService(unitId));
		}

		@SuppressWarnings("unchecked")
		private <T extends EntityModel> void run(ServiceContext sc,
				EntityService<T> service) {
			DaoContext dc = sc.getDaoContext();
			long lastWriteDbTime = System.currentTimeMillis();
			String errorMessage = null;
			try {
				// Row indexes start at 1 to skip the header; null rows (never written in the
				// sheet) are neither counted nor copied.
				for (int i = 1, n = log.getTotalCount(); i <= n; ++i) {
					Row row = sheet.getRow(i);
					if (row == null) {
						continue;
					}

					try {
						T model = getEntityModel(service, row);

						// The duplicate check runs after the model is built, because it compares
						// the converted field values rather than the raw cell text.
						UUID duplicatedEntityId = getDupliatedEntityId(model);
						if (duplicatedEntityId == null) {
							service.create(sc, model);
							addResult(row, RESULT_SUCCESS, null);
							log.setSuccessCount(log.getSuccessCount() + 1);
						} else if (dupliationAction.equals(UPDATE)) {
							service.update(sc, duplicatedEntityId, model);
							addResult(row, RESULT_SUCCESS, null);
							log.setSuccessCount(log.getSuccessCount() + 1);
						} else {
							addResult(row, RESULT_IGNORE, null);
							log.setIgnoreCount(log.getIgnoreCount() + 1);
						}
					} catch (Throwable e) {
						logger.debug("import error", e);
						addResult(row, RESULT_ERROR, e);
						log.setErrorCount(log.getErrorCount() + 1);
					}

					long now = System.currentTimeMillis();
					// In cluster mode progress is persisted at most once per wall-clock second:
					// with the last write at 12.9 s and now at 13.1 s, the second buckets differ
					// (12 vs 13), so it writes again.
					if (Cluster.isEnabled()
							&& now / 1000 != lastWriteDbTime / 1000) {
						lastWriteDbTime = now;
						ImportHome.getDao().updateLog(dc, log.getId(), log);
					}
				}

				String unitCode = UnitHome.getDao().getItem(dc, unitId)
						.getCode();
				// Result workbooks are written only after all rows are processed, so download
				// links are valid only once the log is finished.
				for (String type : excelMap.keySet()) {
					OutputStream stream = null;
					try {
						String path = getPath(log.getStartTime(), unitCode,
								log.getId(), type, "xlsx");
						stream = DiskFileUtil.openOutputStream(path);
						excelMap.get(type).write(stream);
					} finally {
						Closer.close(stream);
					}
				}
			} catch (Exception e) {
				errorMessage = "import failed: " + e.getMessage() + "\n"
						+ ApplicationUtil.getStackTrace(e);
			} finally {
				// The end time and final counts are always persisted, even after a failure, so
				// pollers in both modes see the import end.
				log.setEndTime(new Date());
				if (errorMessage != null) {
					log.setErrorMessage(errorMessage);
				}

				ImportHome.getDao().updateLog(dc, log.getId(), log);
			}
		}

		/**
		 * On first use for a result type, creates the workbook with a header copied from the
		 * source sheet. Each call then appends the row below the last one.
		 */
		private void addResult(Row row, String result, Throwable error) {
			Workbook wb = excelMap.get(result);
			if (wb == null) {
				wb = new XSSFWorkbook();
				Sheet sheet = wb.createSheet(this.sheet.getSheetName());

				Row srcRow = this.sheet.getRow(0);
				Row destRow = sheet.createRow(0);
				CellStyle titleStyle = createTitleCellStyle(wb);
				CellStyle dataStyle = createDataCellStyle(wb);
				for (int i = srcRow.getFirstCellNum(), n = srcRow
						.getLastCellNum(); i < n; ++i) {
					// Column widths are copied from the source but capped at 65280 units, the
					// 255-character maximum POI accepts.
					sheet.setColumnWidth(i,
							Math.min(65280, this.sheet.getColumnWidth(i)));
					sheet.setDefaultColumnStyle(i, dataStyle);

					Cell srcCell = srcRow.getCell(i);
					if (srcCell != null) {
						Cell cell = destRow.createCell(i);
						cell.setCellStyle(titleStyle);
						// Header cells are read as strings, so a header cell of another type would
						// fail here.
						cell.setCellValue(srcCell.getStringCellValue());
					}
				}
				if (error != null) {
					// getLastCellNum is one past the last header cell, so this is the first free
					// column, which becomes the error message column.
					int index = destRow.getLastCellNum();
					sheet.setColumnWidth(index, 10971);
					sheet.setDefaultColumnStyle(index, dataStyle);

					Cell errorTitleCell = destRow.createCell(index);
					errorTitleCell.setCellStyle(titleStyle);
					errorTitleCell.setCellValue(TextResourceHome
							.getText("Qs.Import.ErrorColumnTitle"));
				}

				excelMap.put(result, wb);
			}

			Sheet sheet = wb.getSheetAt(0);
			Row destRow = sheet.createRow(sheet.getLastRowNum() + 1);
			for (int i = row.getFirstCellNum(), n = row.getLastCellNum(); i < n; ++i) {
				Cell srcCell = row.getCell(i);
				if (srcCell != null) {
					Cell destCell = destRow.createCell(i);
					int cellType = srcCell.getCellType();

					// Only boolean, numeric and string cells are copied; other cell types leave an
					// empty cell. Dates are stored as numbers and are detected by their format,
					// then re-styled as yyyy-MM-dd.
					if (cellType == Cell.CELL_TYPE_BOOLEAN) {
						destCell.setCellValue(srcCell.getBooleanCellValue());
					} else if (cellType == Cell.CELL_TYPE_NUMERIC
							&& HSSFDateUtil.isCellDateFormatted(srcCell)) {
						CellStyle style = dateStyleMap.get(result);
						if (style == null) {
							style = wb.createCellStyle();
							style.setDataFormat(wb.createDataFormat()
									.getFormat("yyyy-MM-dd"));
							dateStyleMap.put(result, style);
						}
						destCell.setCellStyle(style);
						destCell.setCellValue(srcCell.getDateCellValue());
					} else if (cellType == Cell.CELL_TYPE_NUMERIC) {
						destCell.setCellValue(srcCell.getNumericCellValue());
					} else if (cellType == Cell.CELL_TYPE_STRING) {
						destCell.setCellValue(srcCell.getStringCellValue());
					}
				}
			}
			if (error != null) {
				// The error column is always the header's last cell, matching the column added
				// when the error workbook was created.
				int index = sheet.getRow(0).getLastCellNum() - 1;
				Cell cell = destRow.createCell(index);
				cell.setCellValue(ExceptionUtil.getMessage(error));
			}
		}

		/**
		 * Matches each header cell's trimmed text against field titles first, then against the
		 * column titles from saved mappings. Unmatched columns are not imported.
		 */
		private Map<Integer, FieldModel> getFieldMap() {
			DaoContext dc = sc.getDaoContext();

			Map<String, FieldModel> tempMap = FieldHome.getDao().getFieldMap(
					dc, unitId);
			Map<String, FieldModel> basicMap = new HashMap<String, FieldModel>();
			for (FieldModel model : tempMap.values()) {
				basicMap.put(model.getTitle().trim(), model);
			}

			Map<String, FieldModel> specialMap = new HashMap<String, FieldModel>();
			for (ImportMappingModel model : ImportHome.getDao().getFieldMappings(
					dc, unitId)) {
				// A mapping whose field name is not in the unit's field map stores null here and
				// is then skipped by the null check below.
				specialMap.put(model.getColumnTitle().trim(),
						tempMap.get(model.getFieldName()));
			}

			Map<Integer, FieldModel> map = new HashMap<Integer, FieldModel>();
			Row row = sheet.getRow(0);
			for (int i = row.getFirstCellNum(), n = row.getLastCellNum(); i < n; ++i) {
				Cell cell = row.getCell(i);
				if (cell != null) {
					String title = cell.getStringCellValue().trim();
					if (basicMap.containsKey(title)) {
						map.put(i, basicMap.get(title));
					} else if (specialMap.get(title) != null) {
						map.put(i, specialMap.get(title));
					}
				}
			}
			return map;
		}

		/**
		 * Groups consecutive configs by group index: (1,name), (1,code), (2,phone) give [[name,
		 * code], [phone]]. The grouping relies on configs with the same index arriving next to
		 * each other.
		 */
		private List<List<String>> getDuplicationConditions() {
			List<List<String>> list = new ArrayList<List<String>>();

			int groupIndex = -1;
			for (ImportDuplicationModel dup : getDuplicationConfigs(sc, unitId)) {
				if (dup.getGroupIndex() != groupIndex) {
					list.add(new ArrayList<String>());
					groupIndex = dup.getGroupIndex();
				}
				list.get(list.size() - 1).add(dup.getFieldName());
			}
			return list;
		}

		/**
		 * Builds a new model from one row, converting each mapped cell according to its field
		 * type. It then fills in the current user and department when the unit has those fields
		 * and the row left them empty.
		 */
		private <T extends EntityModel> T getEntityModel(
				EntityService<T> service, Row row) {
			DaoContext dc = sc.getDaoContext();

			T model = ReflectUtil.newInstance(service.getModelClass());
			DecimalFormat df = new DecimalFormat("0.00000");

			for (Map.Entry<Integer, FieldModel> entry : fieldMap.entrySet()) {
				int index = entry.getKey();
				// Skips mapped columns beyond this row's own cell range, since rows can be shorter
				// than the header.
				if (index < row.getFirstCellNum() || index >= row.getLastCellNum()) {
					continue;
				}
				Cell cell = row.getCell(index);
				if (cell == null) {
					continue;
				}

				FieldModel field = entry.getValue();
				int cellType = cell.getCellType();
				Object value = null;
				if (cellType == Cell.CELL_TYPE_BOOLEAN) {
					value = cell.getBooleanCellValue();
				} else if (cellType == Cell.CELL_TYPE_NUMERIC
						&& HSSFDateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else if (cellType == Cell.CELL_TYPE_NUMERIC) {
					value = cell.getNumericCellValue();
				} else if (cellType == Cell.CELL_TYPE_STRING) {
					value = cell.getStringCellValue();
				}

				// Empty values are skipped, so a blank cell leaves the field unset instead of
				// clearing it on update.
				if (StringUtil.isEmpty(value)) {
					continue;
				}
				// Numbers going into character fields are formatted to five decimals, then
				// trailing zeros are stripped: 12.0 becomes "12.00000" and then "12", and 3.5
				// becomes "3.50000" and then "3.5".
				if (FieldType.isChar(field) && (value instanceof Number)) {
					value = df.format(value).replaceAll("(^0)?\\.0+$|(?<=\\..{1,9})0+$", "");
				}

				if (field.isDictionaryType()) {
					model.put(field.getName(),
							getDictionaryValue(sc, field, value.toString()));
				} else if (field.isBooleanType()) {
					model.put(field.getName(),
							getBooleanValue(cell, value.toString()));
				} else if (field.isSingleEntityType()) {
					// Single-entity fields store the looked-up id; when the field supports local
					// text, the original cell text is stored too, so a name with no matching
					// entity can still be kept.
					UUID entityId = getEntityId(field, value.toString());
					model.put(field.getName(), entityId);
					if (field.supportLocalText()) {
						model.put(field.getLocalTextField(), value.toString());
					}
				} else if (field.isMultiEntityBox()) {
					// Multi-entity values are "|"-separated names, resolved one by one and stored
					// as "|"-joined ids alongside the original text.
					List<UUID> entityIds = getEntityIds(field, value.toString());
					if (!entityIds.isEmpty()) {
						model.put(field.getName(),
								StringUtil.join(entityIds, "|"));
						model.put(field.getLocalTextField(), value.toString());
					}
				} else {
					model.put(field.getName(), value);
				}
			}

			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			// Owner user and department are defaulted only when the unit supports them and the row
			// gave no id.
			if (unit.supportUser() && model.getUuid(unit.getUserField()) == null) {
				model.put(unit.getUserField(), sc.getUserId());
			}
			if (unit.supportDepartment()
					&& model.getUuid(unit.getDepartmentField()) == null) {
				model.put(unit.getDepartmentField(), sc.getDepartmentId());
			}

			return model;
		}

		/**
		 * Converts display text to a stored dictionary value. Multi-check fields go through
		 * MultiCheckBox, text-as-value dictionaries store the text unchanged, and otherwise the
		 * item's value is looked up; unknown text raises a business error, which makes the row an
		 * error row.
		 */
		private String getDictionaryValue(ServiceContext sc, FieldModel field,
				String text) {
			DaoContext dc = sc.getDaoContext();

			UUID dictionaryId = field.getDictionaryId();

			if (field.isMultiCheck()) {
				return MultiCheckBox.textToValue(sc, dictionaryId, text);
			} else if (DictionaryHome.getDao().isTextAsValue(dc, dictionaryId)) {
				return text;
			} else {
				String value = DictionaryItemHome.getDao().getValue(dc,
						dictionaryId, text);
				if (value == null) {
					throw new BusinessException(
							"Qs.Import.InvalidDictionaryText", text);
				}
				return value;
			}
		}

		/**
		 * A real boolean cell is used as is. Otherwise any non-empty text is true except N, NO, F
		 * and FALSE (case-insensitive) and the exact localized "no" text, so "no" is false and
		 * "Yes" is true.
		 */
		private boolean getBooleanValue(Cell cell, String text) {
			if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
				return cell.getBooleanCellValue();
			}
			return !StringUtil.isEmpty(text) && !text.equalsIgnoreCase("N")
					&& !text.equalsIgnoreCase("NO")
					&& !text.equalsIgnoreCase("F")
					&& !text.equalsIgnoreCase("FALSE")
					&& !text.equals(TextResourceHome.getText("Public.No"));
		}

		private UUID getEntityId(FieldModel field, String entityName) {
			DaoContext dc = sc.getDaoContext();

			UUID unitId = field.getEntityUnitId();
			// The key uses the untrimmed name while the lookup uses the trimmed one, so names
			// differing only by spaces are cached separately but resolve alike.
			String key = unitId + "~" + entityName;

			if (!entityMap.containsKey(key)) {
				entityMap.put(key, ImportHome.getDao().getEntityId(dc, unitId,
						entityName.trim()));
			}
			UUID entityId = entityMap.get(key);
			if (entityId == null) {
				// A missing entity is accepted only for "EntityBox" fields with local text, which
				// return null and keep the text. Every other field fails the row.
				if (!field.getType().equals("EntityBox")
						|| !field.supportLocalText()) {
					String unitName = UnitHome.getDao().getItem(dc, unitId)
							.getName();
					throw new BusinessException("Qs.Import.InvalidEntity",
							entityName, unitName);
				}
			}
			return entityId;
		}

		private List<UUID> getEntityIds(FieldModel field, String text) {
			List<UUID> list = new ArrayList<UUID>();
			if (StringUtil.isEmpty(text)) {
				return list;
			}

			// Each name is resolved by getEntityId, so one unknown name fails the whole row unless
			// that field accepts missing entities.
			for (String entityName : StringUtil.split(text, "|")) {
				list.add(getEntityId(field, entityName));
			}
			return list;
		}

		/**
		 * Returns the id of the first existing entity whose values match every field of a group,
		 * trying groups in order. Returns null straight away for the "create" action.
		 */
		private UUID getDupliatedEntityId(EntityModel model) {
			if (dupliationAction.equals(CREATE)) {
				return null;
			}
			DaoContext dc = sc.getDaoContext();

			for (List<String> fieldNames : duplicationConditions) {
				List<Object> fieldValues = new ArrayList<Object>();
				for (String fieldName : fieldNames) {
					Object fieldValue = model.get(fieldName);
					if (fieldValue == null) {
						// A missing value in any group ends the search with no match, so later
						// groups are not tried.
						return null;
					}
					fieldValues.add(fieldValue);
				}
				UUID entityId = ImportHome.getDao().getEntityId(dc, unitId,
						fieldNames, fieldValues);
				if (entityId != null) {
					return entityId;
				}
			}
			return null;
		}
	}
}
