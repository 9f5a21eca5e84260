/*
 * Manages language records and loads translated text from Excel workbooks in the configured i18n
 * directory into the database. System text comes from the workbooks in the "system" folder. Their
 * bytes are joined and hashed into a snapshot string that is stored as a system parameter. A
 * reload runs only when that snapshot changes or the caller forces it. Creating a language, or
 * changing a language's code, checks the tables and views and forces a system reload. Business
 * text is loaded per unit from the "business" folder, and the export methods build workbooks of
 * the keys stored in the database.
 */
package com.melrivex.quicksilver.i18n.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BaseException;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.dao.LanguageDao;
import com.melrivex.quicksilver.i18n.model.LanguageModel;
import com.melrivex.quicksilver.i18n.service.LanguageService;
import com.melrivex.quicksilver.i18n.util.I18nExcel;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of LanguageService.
 *
 */
public class LanguageServiceImpl extends EntityServiceImpl<LanguageModel> implements LanguageService {
	private static final Logger logger = LoggerFactory.getLogger(LanguageServiceImpl.class);
	
	/**
	 * Constructor.
	 */
	public LanguageServiceImpl() {
		super(LanguageHome.UNIT_ID, LanguageModel.class);
	}
	
	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		logger.info("Initializing i18n...");
		// In read-only mode nothing is loaded, so startup writes nothing to the database.
		if (Configuration.isReadOnly()) {
			logger.info("Passed initializing i18n: application is readonly.");
			return;
		}
		// The load is not forced here, so startup only reloads when the workbook snapshot differs
		// from the stored one.
		loadSystemI18nResource(sc, false);
		logger.info("Finished initializing i18n.");
	}
	
	@Override
	protected UUID doCreate(ServiceContext sc, LanguageModel entity) {
		DaoContext dc = sc.getDaoContext();
		// The row is stored first, and then the system load is forced. The snapshot is built only
		// from the workbook bytes, so adding a language leaves it unchanged, and a load that is
		// not forced would skip the new language.
		UUID id = super.doCreate(sc, entity);
		LanguageHome.getDao().checkTablesAndViews(dc);
		loadSystemI18nResource(sc, true);
		CacheHome.getCache("qs_language").clear();
		return id;
	}
	
	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, LanguageModel entity) {
		DaoContext dc = sc.getDaoContext();
		// The old record is read before the update so that its code is still the previous one when
		// the two are compared.
		LanguageModel oldEntity = LanguageHome.getDao().getItem(dc, entityId);
		super.doUpdate(sc, entityId, entity);
		// Only a changed code rebuilds the tables and reloads the text. Other changes, such as
		// name or font family, only need the cache cleared below, which happens on every update.
		if (!entity.getCode().equals(oldEntity.getCode())) {
			LanguageHome.getDao().checkTablesAndViews(dc);
			loadSystemI18nResource(sc, true);
		}
		CacheHome.getCache("qs_language").clear();
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_language").clear();
	}
	
	@Override
	@CacheResult(region = "qs_language", key = "comboBoxItemsJson/<0.getLanguage()>")
	public JSONArray getComboBoxItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		String[] order = new String[] {"FIndex"};
		for (LanguageModel model : LanguageHome.getDao().getItems(dc, null, null, order)) {
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "value", model.getCode());
			JsonUtil.put(object, "text", model.getName() + " - " + model.getEnglishName());
			json.put(object);
		}
		return json;
	}
	
	@Override
	@Transaction(propagation = 4)
	public void setDefault(ServiceContext sc, UUID languageId) {
		// Needs the global MANAGE privilege. Afterwards every cache is cleared, not only the
		// qs_language region.
		Privilege.checkGlobalPrivilege(sc, LanguageHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		LanguageHome.getDao().setDefault(sc.getDaoContext(), languageId);
		CacheHome.clear();
	}
	
	@Override
	protected void validate(ServiceContext sc, UUID entityId, LanguageModel entity) {
		super.validate(sc, entityId, entity);
		DaoContext dc = sc.getDaoContext();
		// The lookup is by code. On create, entityId is null, so any existing row with that code
		// is a conflict. On update, only a different row holding the code is a conflict, so a
		// record may keep its own code.
		LanguageModel temp = LanguageHome.getDao().optItem(dc, entity.getCode());
		if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
			throw new BusinessException("Qs.Language.CodeExist", entity.getCode());
		}
	}
	
	@Override
	protected void validateDelete(ServiceContext sc, UUID entityId) {
		super.validateDelete(sc, entityId);
		DaoContext dc = sc.getDaoContext();
		LanguageModel entity = LanguageHome.getDao().getItem(dc, entityId);
		// The default language can never be deleted, so one always remains for the default code
		// that the loaders pass to I18nExcel.
		if (entity.isDefault()) {
			throw new BusinessException("Qs.Language.CannotDeleteDefault");
		}
	}
	
	@Override
	@Transaction(propagation = 4)
	public void loadSystemI18nResource(ServiceContext sc, boolean forced) {
		Privilege.checkGlobalPrivilege(sc, LanguageHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		LanguageDao dao = LanguageHome.getDao();
		String basePath = Configuration.getI18nDirectory();
		File[] files = new File(basePath, "system").listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Accepts "default.xlsx" and names such as "custom-fr.xlsx" or "new-x.xlsx". A
				// name like "customer.xlsx" is rejected because the prefix word must be followed
				// directly by a hyphen or by the extension.
				Pattern pattern = Pattern.compile("^(default|custom|new)(-.*)?\\.xlsx$");
				return pattern.matcher(file.getName()).matches();
			}
		});
		// Order: default files first, then custom files, then new files
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				String name1 = file1.getName().replaceAll("\\.xlsx$", "");
				String name2 = file2.getName().replaceAll("\\.xlsx$", "");
				// The rank comes from the name without its extension: default is 1, custom is 2,
				// anything else (only "new" passes the filter) is 3. For example, new-a, custom-b
				// and default sort as default, custom-b, new-a.
				int value1 = name1.startsWith("default") ? 1 : (name1.startsWith("custom") ? 2 : 3);
				int value2 = name2.startsWith("default") ? 1 : (name2.startsWith("custom") ? 2 : 3);
				// Files of the same rank fall back to a case-insensitive name comparison, so the
				// order is the same on every file system.
				return value1 == value2 ? name1.compareToIgnoreCase(name2) : value1 - value2;
			}
		});
		
		String snap;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			for (File file : files) {
				// The files are joined in sorted order, so the hash changes both when a file's
				// content changes and when files are added, removed or renamed into a different
				// position.
				stream.write(FileUtil.readBinaryFile(file));
			}
			byte[] bytes = stream.toByteArray();
			String hash = MessageDigestUtil.digestToBase64(bytes, "SHA1");
			String version = "2";
			// The snapshot is the total byte length, the SHA1 digest in Base64, and a version,
			// e.g. "1500-<digest>-2" for files of 1000 and 500 bytes. Changing the version string
			// makes every stored snapshot differ, which forces one reload.
			snap = bytes.length + "-" + hash + "-" + version;
		} catch (IOException ex) {
			throw new SystemException(BasicExceptionCode.IO, ex);
		} finally {
			// The stream is closed in the finally block, so it is closed even when reading a file
			// fails.
			Closer.close(stream);
		}
		String oldSnap = QsParameter.getSystemI18nExcelSnap();
		// If the files are unchanged and the load is not forced, the method returns before
		// anything in the database is touched.
		if (!forced && snap.equals(oldSnap)) {
			logger.info("System i18n excel files not changed.");
			return;
		}
		
		// A forced load of unchanged files leaves the stored parameter as it is. Otherwise the new
		// snapshot is saved before the load itself runs.
		if (!snap.equals(oldSnap)) {
			ParameterHome.getService().setSystemParameter(sc, "QsSystemI18nExcelSnap", snap);
		}
		
		String[] filePaths = new String[files.length];
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			filePaths[i] = files[i].getAbsolutePath();
			fileNames[i] = files[i].getName();
		}
		I18nExcel excel = new I18nExcel(dao.getDefaultCode(), 2);
		logger.info("Loading system i18n resource from excel files: {}", StringUtil.join(fileNames));
		// All paths go to a single loadFromFile call, in the default, custom, new order set above.
		excel.loadFromFile(filePaths);
		logger.info("Loaded system i18n resource from excel. row count: {}", excel.size());
		logger.info("Saving system i18n resource to TsI18nMapping.");
		// The workbook rows go into TsI18nMapping with the system flag true. The refresh on the
		// next line then updates the system field text.
		dao.createI18nMappingTable(dc, true, excel.getDataList());
		logger.info("Refreshing system i18n field text.");
		dao.refreshSystemI18nText(dc);
		// Every cache is cleared because any cached text may now be out of date.
		CacheHome.clear();
		logger.info("System i18n resource loaded and refreshed successfully.");
	}
	
	@Override
	@Transaction(propagation = 4)
	public void loadBusinessI18nResource(ServiceContext sc, boolean forced) {
		Privilege.checkGlobalPrivilege(sc, LanguageHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		LanguageDao dao = LanguageHome.getDao();
		String basePath = Configuration.getI18nDirectory();
		
		try {
			// Units that use the system i18n table are skipped. Each other unit reads
			// business/<table>.xlsx, e.g. business/TbOrder.xlsx for table TbOrder. A workbook with
			// no rows changes nothing for that unit.
			for (UUID unitId : dao.getI18nUnitIds()) {
				UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
				if (unit.useSystemI18nTable()) {
					continue;
				}
				String code = unit.getCode();
				I18nExcel excel = new I18nExcel(dao.getDefaultCode(), 2);
				logger.info("Trying to load business i18n resource from excel. unit: {}", code);
				excel.loadFromFile(FileUtil.joinPath(basePath, "business", unit.getTable() + ".xlsx"));
				if (!excel.isEmpty()) {
					logger.info("Loaded business i18n resource from excel. unit: {}, row count: {}", code, excel.size());
					logger.info("Saving business i18n resource to TsI18nMapping. unit: {}", code);
					dao.createI18nMappingTable(dc, false, excel.getDataList());
					logger.info("Refreshing business i18n field text. unit: {}", code);
					dao.refreshBusinessI18nText(dc, unitId);
					logger.info("Business i18n resource loaded and refreshed successfully. unit: {}", code);
				}
			}
		} finally {
			// The business mapping table (flag false) is dropped in a finally block, so it is
			// removed even when a unit fails partway through.
			dao.dropI18nMappingTable(dc, false);
		}
	}
	
	@Override
	public byte[] getSystemI18nExcelBytes(ServiceContext sc) {
		Privilege.checkGlobalPrivilege(sc, LanguageHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		
		LanguageDao dao = LanguageHome.getDao();
		String defaultCode = dao.getDefaultCode();
		I18nExcel newExcel = new I18nExcel(defaultCode, 2);
		// Collects the values of the system i18n fields that contain non-ASCII text. It then
		// removes every key already in system/default.xlsx, so the export holds only strings that
		// default.xlsx does not cover.
		for (FieldModel field : dao.getSystemI18nFields()) {
			String fieldName = field.getName();
			UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
			for (Iterator<?> iterator = dao.getLocalFieldValues(dc, unit, fieldName).iterator(); iterator.hasNext();) {
				Record record = (Record) iterator.next();
				String s = record.getString(fieldName);
				if (isI18nString(s)) {
					newExcel.addKey(s);
				}
			}
		}
		
		I18nExcel defaultExcel = new I18nExcel(defaultCode, 2);
		defaultExcel.loadFromFile(FileUtil.joinPath(Configuration.getI18nDirectory(), "system", "default.xlsx"));
		Set<String> defaultKeys = defaultExcel.getKeys();
		newExcel.remove(defaultKeys);
		
		return newExcel.getExcelBytes();
	}
	
	/**
	 * Judge if a string is a system internationalization string based on its content.
	 * If it contains non-ASCII characters, then it is a system internationalization string, otherwise it is not.
	 * @param s the string
	 * @return true if it is a system internationalization string, otherwise false
	 */
	private boolean isI18nString(String s) {
		// Null and ASCII-only strings such as "Name" or "" give false. Any character above 127, as
		// in "é", gives true on the first such character.
		if (s == null) {
			return false;
		}
		int n = s.length();
		for (int i = 0; i < n; i++) {
			int codePoint = s.codePointAt(i);
			if (codePoint > 127) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public File getBusinessI18nZipFile(ServiceContext sc) {
		Privilege.checkGlobalPrivilege(sc, LanguageHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		LanguageDao dao = LanguageHome.getDao();
		String basePath = Configuration.getI18nDirectory();
		// Each unit's workbook is written into a random temp directory, which is then zipped to
		// the same path plus ".zip". That zip file is returned.
		String tempPath = TempFileUtil.randomTempDirectoryName();
		try {
			for (UUID unitId : dao.getI18nUnitIds()) {
				UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
				if (unit.useSystemI18nTable()) {
					continue;
				}
				String fileName = unit.getTable() + ".xlsx";
				
				I18nExcel excel = new I18nExcel(dao.getDefaultCode(), 2);
				// Existing translations are loaded first, and then every stored value of the
				// unit's i18n fields is added as a key. Unlike the system export, no non-ASCII
				// filter is applied here.
				excel.loadFromFile(FileUtil.joinPath(basePath, "business", fileName));
				
				for (FieldModel field : dao.getI18nFields(unitId)) {
					String fieldName = field.getName();
					for (Iterator<?> iterator = LanguageHome.getDao().getLocalFieldValues(dc, unit, fieldName)
							.iterator(); iterator.hasNext();) {
						Record record = (Record) iterator.next();
						excel.addKey(record.getString(fieldName));
					}
				}
				
				excel.saveToFile(FileUtil.joinPath(tempPath, fileName));
			}
			ZipUtil.zipFile(tempPath, tempPath + ".zip");
			return new File(tempPath + ".zip");
		} catch (BaseException ex) {
			// Exceptions that are already BaseException pass through unchanged. Any other
			// exception is wrapped as an unexpected SystemException.
			throw ex;
		} catch (Exception ex) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, ex);
		}
	}
	
	@Override
	@CacheResult(region = "qs_language", key = "fontCss/<1>")
	public ScriptResult getFontCss(ServiceContext sc, String language) {
		// The record is read through the default DAO context, not the caller's. The result is kept
		// in the qs_language region, which is cleared when a language changes.
		DaoContext dc = DaoContext.getDefaultInstance();
		LanguageModel model = LanguageHome.getDao().getItem(dc, language);
		String fontFamily = model.getFontFamily();
		StringBuilder sb = new StringBuilder();
		// An empty font family gives empty CSS. "Arial" gives four rules such as "body
		// {font-family:Arial}".
		if (!StringUtil.isEmpty(fontFamily)) {
			sb.append("body {font-family:").append(fontFamily).append("}\n");
			sb.append("table {font-family:").append(fontFamily).append("}\n");
			sb.append("input {font-family:").append(fontFamily).append("}\n");
			sb.append("textarea {font-family:").append(fontFamily).append("}\n");
		}
		ScriptResult result = new ScriptResult();
		result.setContentType("text/css; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

}
