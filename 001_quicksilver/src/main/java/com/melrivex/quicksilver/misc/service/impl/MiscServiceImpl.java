/*
 * Collects assorted back-office services: long URL argument storage, entity id to label lookup,
 * administrator SQL execution with paged JSON results, file management beneath a home folder,
 * captcha images, module versions, database index reports and CORS settings. Most methods take the
 * DaoContext from the ServiceContext, delegate storage to the MiscHome DAO and shape the answer as
 * org.json objects. Both SQL entry points feed one private builder, which handles in-memory paged
 * data sets as well as procedure results fetched with one extra row. Each file method passes the
 * requested folder or file through checkPath before touching the disk, using the same home rule:
 * the base argument, or the server home when base is empty.
 */
package com.melrivex.quicksilver.misc.service.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.type.CallResult;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BaseException;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.jeedsql.exception.GrammarException;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.attachment.util.FileItemUtil;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsParameterValue;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.util.ExportUtil;
import com.melrivex.quicksilver.log.SqlExecuteLogHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.misc.model.CaptchaModel;
import com.melrivex.quicksilver.misc.model.MemoryFileModel;
import com.melrivex.quicksilver.misc.model.ModuleVersionModel;
import com.melrivex.quicksilver.misc.service.MiscService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.user.UserHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.patchca.color.GradientColorFactory;
import org.patchca.filter.predefined.WobbleRippleFilterFactory;
import org.patchca.service.ConfigurableCaptchaService;
import org.patchca.utils.encoder.EncoderHelper;
import org.patchca.word.RandomWordFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the miscellaneous service class
 * 
 */
public class MiscServiceImpl extends BaseServiceImpl implements MiscService {

	/**
	 * Class logger; receives the audit line of every executeSql call and the stack trace of each
	 * failed statement.
	 */
	private final static Logger logger = LoggerFactory.getLogger(MiscServiceImpl.class);
	/**
	 * Named logger that only writeLog uses, so messages relayed through that method can be routed
	 * by logging configuration apart from this class's own output.
	 */
	private final static Logger frontLogger = LoggerFactory.getLogger("FrontLogger");

	/**
	 * The returned UUID is the key that getLongUrlArguments later uses to read the same arguments
	 * back.
	 */
	@Override
	public UUID putLongUrlArguments(ServiceContext sc, JSONObject arguments) {
		DaoContext dc = sc.getDaoContext();
		return MiscHome.getDao().putLongUrlArguments(dc, arguments);
	}

	@Override
	public JSONObject getLongUrlArguments(ServiceContext sc, UUID key) {
		DaoContext dc = sc.getDaoContext();
		JSONObject arguments = MiscHome.getDao().getLongUrlArguments(dc, key);
		// A null from the DAO means nothing is found under the key, and it is reported to the
		// caller as the Qs.Misc.UrlTimeout business error rather than returned.
		if (arguments == null) {
			throw new BusinessException("Qs.Misc.UrlTimeout");
		}
		return arguments;
	}

	/**
	 * Returns one {value, text} item per matching row, read from the unit's key and name fields;
	 * an empty id array returns an empty array without any database access, and ids with no row
	 * simply produce no item.
	 */
	@Override
	public JSONArray getMultiEntityBoxItemListDataJson(ServiceContext sc, UUID unitId, UUID[] entityIds) {
		JSONArray items = new JSONArray();
		if (entityIds.length > 0) {
			DaoContext dc = sc.getDaoContext();
			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			String keyField = unit.getKeyField();
			String nameField = unit.getNameField();
			String[] select = { keyField, nameField };
			// One placeholder per id is built and the ids are bound as the parameter array, so the
			// key values never enter the SQL text.
			String where = unit.getKeyField() + " in (" + StringUtil.join("?", entityIds.length) + ")";
			DataSet<?> ds = Registry.getEntityDao(unitId).getItems(dc, select, where, null, (Object[]) entityIds);
			for (Record r : ds) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "value", r.getUuid(keyField));
				JsonUtil.put(item, "text", r.getString(nameField));
				items.put(item);
			}
		}
		return items;
	}

	/**
	 * Administrator only; the IP, data source and whole script are written to the log and the SQL
	 * execution log before any statement runs, so a failing script is still recorded. Each
	 * statement is handled on its own: an error is added to the logs and the loop goes on to the
	 * next statement.
	 */
	@Override
	public JSONObject executeSql(ServiceContext sc, String dataSource, String statements) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		String ip = ActionContext.getThreadInstance().getRequest().getRemoteAddr();
		logger.info("Execute SQL: IP={}, DataSource={}, SQL={}", ip, dataSource, statements);
		SqlExecuteLogHome.getService().log(sc, ip, dataSource, statements);
		DaoContext dc = sc.getDaoContext();
		JSONObject list = null;
		JSONArray logs = new JSONArray();
		final int pageSize = MiscHome.SQL_RESULT_PAGE_SIZE;
		for (String sql : SqlUtil.splitStatements(statements)) {
			try {
				String lower = sql.toLowerCase();
				// Statements are routed by lower-cased prefix: select goes to the paged query
				// path, call to the procedure path, anything else to an update count; only the
				// first result set is kept as list.
				if (lower.startsWith("select")) {
					if (list != null) {
						addLog(logs, sql, "warning", "statement ignored. another SELECT statement exists.");
					} else {
						list = getSqlResultListJson(sc, dataSource, sql, pageSize, 1, false);
						addLog(logs, sql, "success", "result set fetched.");
					}
				} else if (lower.startsWith("call")) {
					// Fetches at most pageSize + 1 rows from offset 0; with a page size of 20, up
					// to 21 rows come back and the builder uses the 21st only to set hasNextPage.
					CallResult<Record> cr = MiscHome.getDao().callProcedure(dc, dataSource, sql, 0, pageSize + 1);
					if (cr.isUpdate()) {
						// Negative update counts are clamped to 0, and zero affected rows is
						// reported as a warning, not a success.
						int count = Math.max(0, cr.getUpdateCount());
						addLog(logs, sql, count == 0 ? "warning" : "success", count + " rows affected.");
					} else if (list != null) {
						addLog(logs, sql, "warning", "result ignored. another SELECT statement exists.");
					} else {
						list = getSqlResultListJson(cr.getDataSet(), sql, pageSize, 1, false);
						addLog(logs, sql, "success", "result set fetched.");
					}
				} else {
					int count = Math.max(0, MiscHome.getDao().execute(dc, dataSource, sql));
					addLog(logs, sql, count == 0 ? "warning" : "success", count + " rows affected.");
				}
			} catch (Throwable e) {
				Throwable t = e;
				// Walks the cause chain until it reaches a SQLException, a GrammarException or the
				// innermost cause, so the logged message is the database or parser error rather
				// than a wrapper's text.
				while (t.getCause() != null && (!(t instanceof SQLException)) && (!(t instanceof GrammarException))) {
					t = t.getCause();
				}
				String message = t.getMessage();
				// Falls back to the exception class name so every error entry carries some text.
				if (message == null) {
					message = t.getClass().getName();
				}
				addLog(logs, sql, "error", message);
				logger.error("Failed to execute sql: " + sql, t);
			}
		}
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "logs", logs);
		// list stays null when no statement of the script produced a result set.
		JsonUtil.put(json, "list", list);
		return json;
	}

	/**
	 * Appends one {sql, status, message} entry; executeSql uses the statuses success, warning and
	 * error.
	 */
	private void addLog(JSONArray logs, String sql, String status, String message) {
		JSONObject log = new JSONObject();
		log.put("sql", sql);
		log.put("status", status);
		log.put("message", message);
		logs.put(log);
	}

	/**
	 * Administrator only; pageIndex is 1-based. Procedure calls are paged by the database:
	 * pageIndex 3 with pageSize 20 gives offset 40 and a request for 21 rows, and showPageCount is
	 * ignored on that path. Other SQL is wrapped in a PageDataSet that jumps to the requested
	 * page.
	 */
	@Override
	public JSONObject getSqlResultListJson(ServiceContext sc, String dataSource, String sql, int pageSize,
			int pageIndex, boolean showPageCount) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new RuntimeException("Qs.Privilege.AdministratorRequired");
		}
		DaoContext dc = sc.getDaoContext();
		if (sql.toLowerCase().startsWith("call")) {
			int offset = pageSize * (pageIndex - 1);
			CallResult<Record> cr = MiscHome.getDao().callProcedure(dc, dataSource, sql, offset, pageSize + 1);
			return getSqlResultListJson(cr.getDataSet(), sql, pageSize, pageIndex, false);
		} else {
			// The paging here is done by PageDataSet on the data set the DAO returns, not by
			// rewriting the SQL.
			DataSet<?> ds = MiscHome.getDao().getDataSet(dc, dataSource, sql);
			PageDataSet<?> pds = PageDataSet.create(ds, pageSize);
			pds.pageJump(pageIndex);
			return getSqlResultListJson(pds, sql, pageSize, pageIndex, showPageCount);
		}
	}

	/**
	 * Shared builder: column descriptors with alignment, row maps as display text from ExportUtil,
	 * then paging fields that depend on whether the data set is a PageDataSet or a raw procedure
	 * result.
	 */
	private JSONObject getSqlResultListJson(DataSet<?> ds, String sql, int pageSize, int pageIndex,
			boolean showPageCount) {
		// columns
		JSONArray columns = new JSONArray();
		DataSetMetaData dsmd = ds.getMetaData();
		List<String> columnNames = new ArrayList<String>();
		// Metadata columns are read with 0-based indexes here, and columnNames follows the same
		// order as the columns array.
		for (int i = 0; i < dsmd.getColumnCount(); i++) {
			String columnName = dsmd.getColumnName(i);
			columnNames.add(columnName);
			JSONObject column = new JSONObject();
			JsonUtil.put(column, "name", columnName);
			int type = dsmd.getColumnType(i);
			// Only the listed JDBC numeric types are right-aligned; every other type, dates
			// included, is aligned left.
			boolean isNumber = (type == Types.BIGINT) || (type == Types.INTEGER) || (type == Types.SMALLINT)
					|| (type == Types.BIT) || (type == Types.DECIMAL) || (type == Types.NUMERIC)
					|| (type == Types.REAL) || (type == Types.DOUBLE) || (type == Types.FLOAT);
			JsonUtil.put(column, "align", isNumber ? "right" : "left");
			columns.put(column);
		}
		// rows
		JSONArray rows = new JSONArray();
		List<Map<String, String>> list = ExportUtil.getDataSetText(ds);
		for (Map<String, String> map : list) {
			JSONObject row = new JSONObject(map);
			rows.put(row);
		}
		// json
		JSONObject json = new JSONObject();
		// A PageDataSet reports its own page index and either totalSize with pageCount or just
		// hasNextPage; a procedure result is flagged isProcedure and echoes the requested page
		// index.
		if (ds instanceof PageDataSet) {
			PageDataSet<?> pds = (PageDataSet<?>) ds;
			json.put("pageIndex", pds.getPageIndex());
			if (showPageCount) {
				json.put("totalSize", pds.totalSize());
				json.put("pageCount", pds.getPageCount());
			} else {
				json.put("hasNextPage", pds.hasNextPage());
			}
		} else {
			json.put("isProcedure", true);
			json.put("pageIndex", pageIndex);
			// Uses the extra row requested from the procedure: with pageSize 20 and 21 rows,
			// hasNextPage becomes true and the 21st row is dropped; with 20 or fewer rows, the
			// hasNextPage key is left out.
			if (rows.length() > pageSize) {
				json.put("hasNextPage", true);
				rows.remove(rows.length() - 1);
			}
		}
		json.put("sql", sql);
		json.put("columns", columns);
		json.put("records", rows);
		return json;
	}

	/**
	 * Administrator only; the table name is the first word after "from", matched
	 * case-insensitively, so "select * from orders where id > 5" yields orders, and the export
	 * service then renders the query's rows as SQL text for that table.
	 */
	@Override
	public String getInsertStatementsForResultSet(ServiceContext sc, String dataSource, String sql) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		DaoContext dc = sc.getDaoContext();
		Pattern pattern = Pattern.compile("from\\s+(\\w+)(\\s+|$)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sql);
		matcher.find();
		String table = matcher.group(1);
		DataSet<?> ds = MiscHome.getDao().getDataSet(dc, dataSource, sql);
		return ExportHome.getService().getSqlText(sc, table, ds);
	}

	/**
	 * Needs the APPLICATION_MANAGE privilege; the folder must exist inside the home folder. Lists
	 * its direct children with type, name and modification time in milliseconds, plus the size for
	 * regular files only.
	 */
	@Override
	public JSONArray getApplicationFileListData(ServiceContext sc, String base, String path) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
		checkPath(base, path);
		// Same home rule as checkPath, so the folder that was checked is the folder that is
		// listed.
		String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
				: base;
		String current = FileUtil.joinPath(home, path);
		File currentFolder = new File(current);
		if (!currentFolder.isDirectory()) {
			throw new SystemException("Qs.Application.FileIsNotDirectory", path);
		}
		JSONArray json = new JSONArray();
		for (File file : currentFolder.listFiles()) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "type", file.isDirectory() ? "Directory" : "File");
			JsonUtil.put(item, "name", file.getName());
			JsonUtil.put(item, "time", file.lastModified());
			if (file.isFile()) {
				JsonUtil.put(item, "size", file.length());
			}
			json.put(item);
		}
		return json;
	}

	/**
	 * path names the target folder, which must already exist; the file name comes from the
	 * uploaded item, and any existing file with that name is deleted before the new content is
	 * written.
	 */
	@Override
	public void uploadApplicationFile(ServiceContext sc, String base, String path, FileItem fileItem) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
		checkPath(base, path);
		String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
				: base;
		String fileName = FileItemUtil.getName(fileItem);
		String fullPath = FileUtil.joinPath(home, path, fileName);
		File file = new File(fullPath);
		if (file.exists()) {
			FileUtil.deleteFile(fullPath);
		}
		try {
			fileItem.write(file);
		} catch (Exception e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
	}

	/**
	 * Defers every .jar file: canCopy records its source and destination at matching indexes and
	 * returns false, so copyDirectory skips it. The fields are public because
	 * uploadApplicationFilePackage reads them to copy the jars afterwards.
	 */
	public static class FileCopyCallback implements FileUtil.FileCopyCallback {

		public List<String> srcJars = new ArrayList<String>();
		public List<String> destJars = new ArrayList<String>();

		@Override
		public boolean canCopy(String src, String dest) {
			if (src.endsWith(".jar")) {
				srcJars.add(src);
				destJars.add(dest);
				return false;
			}
			return true;
		}

	}

	/**
	 * Flow: write the upload to a random temp folder as file.zip, unzip it into content, copy the
	 * tree onto the destination with jars held back, then copy the jars. The temp folder is
	 * deleted in finally on every outcome; a BaseException passes through unchanged and any other
	 * failure is wrapped as UNEXPECTED.
	 */
	@Override
	public void uploadApplicationFilePackage(ServiceContext sc, String base, String path, FileItem fileItem) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
		// the target folder may be new: the package upload creates it
		checkPath(base, path, false);
		String folderPath = TempFileUtil.randomTempDirectoryName();
		try {
			String packageFilePath = FileUtil.joinPath(folderPath, "file.zip");
			String srcPath = FileUtil.joinPath(folderPath, "content");
			fileItem.write(new File(packageFilePath));
			ZipUtil.unzip(packageFilePath, srcPath);
			String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
					: base;
			String destPath = FileUtil.joinPath(home, path);
			FileCopyCallback callback = new FileCopyCallback();
			FileUtil.copyDirectory(srcPath, destPath, callback);
			// Jars are copied only after all other files are in place, in the order copyDirectory
			// reported them.
			for (int i = 0; i < callback.srcJars.size(); i++) {
				FileUtil.copyFile(callback.srcJars.get(i), callback.destJars.get(i));
			}
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, e);
		} finally {
			FileUtil.deleteDirectorySilently(folderPath);
		}
	}

	/**
	 * Each requested name is checked on its own. A single regular file is returned directly under
	 * its own name; several names, or one directory, are zipped into a temp file sent as files.zip
	 * and marked for deletion once the response is finished.
	 */
	@Override
	public FileResult getApplicationFileDownloadResult(ServiceContext sc, String base, String path, String[] fileNames) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
		for (String fileName : fileNames) {
			checkPath(base, FileUtil.joinPath(path, fileName));
		}
		File[] files = new File[fileNames.length];
		String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
				: base;
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(FileUtil.joinPath(home, path, fileNames[i]));
		}
		if (files.length == 1 && files[0].isFile()) {
			return new FileResult(fileNames[0], files[0]);
		} else {
			String zipPath = TempFileUtil.randomTempFileName("zip");
			ZipUtil.zip(files, null, zipPath);
			FileResult result = new FileResult("files.zip", new File(zipPath));
			result.setDeleteAfterFinish(true);
			return result;
		}
	}

	/**
	 * Works in two passes: the first checks every name and rejects any non-empty directory, the
	 * second deletes. A rejection in the first pass therefore leaves all files in place, while
	 * empty directories and plain files are deleted.
	 */
	@Override
	public void deleteApplicationFile(ServiceContext sc, String base, String path, String[] fileNames) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
		String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
				: base;
		for (String fileName : fileNames) {
			checkPath(base, FileUtil.joinPath(path, fileName));
			File file = new File(FileUtil.joinPath(home, path, fileName));
			if (file.isDirectory() && (!ArrayUtil.isEmpty(file.list()))) {
				throw new BusinessException("Qs.Application.CannotDeleteNonEmptyDirectory", fileName);
			}
		}
		for (String fileName : fileNames) {
			FileUtil.deleteFile(FileUtil.joinPath(home, path, fileName));
		}
	}

	/**
	 * Default form, used wherever the target must already exist.
	 */
	private void checkPath(String base, String path) {
		checkPath(base, path, true);
	}

	/**
	 * Both paths are made absolute and normalized before comparing, and Path.startsWith compares
	 * whole name elements: with home /srv/app, path ../etc resolves to /srv/etc and is rejected,
	 * and /srv/app2 does not count as inside /srv/app. The range check runs before the existence
	 * check.
	 */
	private void checkPath(String base, String path, boolean mustExist) {
		String home = StringUtil.isEmpty(base) ? com.melrivex.quicksilver.application.Configuration.getServerHome()
				: base;
		String current = FileUtil.joinPath(home, path);
		File homeFolder = new File(home);
		File currentFile = new File(current);
		// compare normalized paths so that ".." segments cannot leave the home folder
		if (!currentFile.toPath().toAbsolutePath().normalize()
				.startsWith(homeFolder.toPath().toAbsolutePath().normalize())) {
			throw new SystemException("Qs.Application.FileOutOfRange", path);
		}
		if (mustExist && !currentFile.exists()) {
			throw new SystemException("Qs.Application.FileNotExist", path);
		}
	}

	/**
	 * Level names are matched case-insensitively to error, warn, info and trace; any other value,
	 * null included, is logged at debug.
	 */
	@Override
	public void writeLog(ServiceContext sc, String level, String message) {
		if ("error".equalsIgnoreCase(level)) {
			frontLogger.error(message);
		} else if ("warn".equalsIgnoreCase(level)) {
			frontLogger.warn(message);
		} else if ("info".equalsIgnoreCase(level)) {
			frontLogger.info(message);
		} else if ("trace".equalsIgnoreCase(level)) {
			frontLogger.trace(message);
		} else {
			frontLogger.debug(message);
		}
	}

	/**
	 * Picks the unit's list or link condition. A null entity id, an empty condition or the literal
	 * "false" gives false; the literal "true" gives true without evaluation; any other text is
	 * evaluated with the entity bound as "entity", with false as the default.
	 */
	@Override
	public boolean isOpenViewPage(ServiceContext sc, String unitCode, UUID entityId, boolean forList) {
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);
		String condition = forList ? unit.getViewPageConditionForList() : unit.getViewPageConditionForLink();
		if (entityId == null || StringUtil.isEmpty(condition) || "false".equals(condition)) {
			return false;
		} else if ("true".equals(condition)) {
			return true;
		} else {
			PlaceHolderContext phc = new PlaceHolderContext(sc);
			phc.setEntity("entity", unit.getId(), entityId);
			return phc.evalBoolean(condition, false);
		}
	}

	/**
	 * Draws a four-character word from the given character set, renders it as a PNG with a
	 * wobble-ripple filter and gradient colours, and returns the word together with the image
	 * bytes; IO failures become SystemException.
	 */
	@Override
	public CaptchaModel getCaptcha(ServiceContext sc) {
		RandomWordFactory wf = new RandomWordFactory();
		wf.setCharacters("2346789abcdefghkmnpqrtuvwxyzABCDEFGHJKLMNPRTUVWXYZ");
		wf.setMaxLength(4);
		wf.setMinLength(4);
		ConfigurableCaptchaService cs = new ConfigurableCaptchaService();
		cs.setWordFactory(wf);
		cs.setFilterFactory(new WobbleRippleFilterFactory());
		cs.setColorFactory(new GradientColorFactory());
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			String text = EncoderHelper.getChallangeAndWriteImage(cs, "png", out);
			return new CaptchaModel(text, out.toByteArray());
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			Closer.close(out);
		}
	}

	/**
	 * Sorts the module named main first and the rest by name, then joins the lines with "<br>" as
	 * "name: major, build, sql"; modules b, main and a come out as main, a, b.
	 */
	@Override
	public String getModuleVersionText(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		List<ModuleVersionModel> list = MiscHome.getDao().getModuleVersionItems(dc);
		final String MODULE_MAIN = "main";
		Collections.sort(list, new Comparator<ModuleVersionModel>() {
			@Override
			public int compare(ModuleVersionModel o1, ModuleVersionModel o2) {
				if (o1.getName().equals(MODULE_MAIN)) {
					return -1;
				} else if (o2.getName().equals(MODULE_MAIN)) {
					return 1;
				} else {
					return o1.getName().compareTo(o2.getName());
				}
			}
		});
		StringBuilder sb = new StringBuilder();
		for (ModuleVersionModel model : list) {
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			sb.append(model.getName()).append(": ");
			sb.append(model.getMajorVersion()).append(", ");
			sb.append(model.getBuildVersion()).append(", ");
			sb.append(model.getSqlVersion());
		}
		return sb.toString();
	}

	/**
	 * The result is cached in the qs_misc region under a key built from the annotation's key
	 * template, so the file is read from the extension directory's image/logo folder only when the
	 * cache has no entry for that key.
	 */
	@Override
	@CacheResult(region = "qs_misc", key = "getLogoMemoryFile/<1>")
	public MemoryFileModel getLogoMemoryFile(ServiceContext sc, String fileName) {
		String base = com.melrivex.quicksilver.application.Configuration.getExtensionDirectory();
		String path = FileUtil.joinPath(base, "image", "logo", fileName);
		return new MemoryFileModel(path);
	}

	/**
	 * Administrator only. Keys are mapped first as "table:columns" to P for type 1 and U
	 * otherwise; an index whose table and column list give the same string gets that keyType. A
	 * new table group starts whenever the table differs from the previous index's, so indexes must
	 * arrive ordered by table or a table will appear in several groups.
	 */
	@Override
	public JSONArray getDatabaseIndexes(ServiceContext sc, String dataSource) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		DaoContext dc = sc.getDaoContext();
		DatabaseKey[] dbKeys = MiscHome.getDao().getDatabaseKeys(dc, dataSource);
		Map<String, String> columnToKeyType = new HashMap<String, String>();
		for (DatabaseKey dbKey : dbKeys) {
			String[] columns = dbKey.getColumns();
			String key = dbKey.getTable() + ":" + StringUtil.join(columns);
			String value = (dbKey.getType() == 1) ? "P" : "U";
			columnToKeyType.put(key, value);
		}
		DatabaseIndex[] dbIndexes = MiscHome.getDao().getDatabaseIndexes(dc, dataSource);
		JSONArray json = new JSONArray();
		JSONObject tableItem = null;
		for (DatabaseIndex dbIndex : dbIndexes) {
			if (tableItem == null || (!tableItem.optString("table").equals(dbIndex.getTable()))) {
				tableItem = new JSONObject();
				JsonUtil.put(tableItem, "table", dbIndex.getTable());
				JsonUtil.put(tableItem, "indexes", new JSONArray());
				json.put(tableItem);
			}
			JSONArray columns = new JSONArray();
			for (DatabaseIndex.Column column : dbIndex.getColumns()) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "name", column.getName());
				if (column.isDescendent()) {
					JsonUtil.put(item, "desc", true);
				}
				columns.put(item);
			}
			// Column names are joined the same way as for the key map, so identical column lists
			// produce identical lookup strings.
			String[] columnNames = JsonUtil.extractStringArray(columns, "name");
			String key = dbIndex.getTable() + ":" + StringUtil.join(columnNames);
			JSONObject indexItem = new JSONObject();
			JsonUtil.put(indexItem, "name", dbIndex.getName());
			JsonUtil.put(indexItem, "columns", columns);
			if (columnToKeyType.containsKey(key)) {
				JsonUtil.put(indexItem, "keyType", columnToKeyType.get(key));
			}
			tableItem.optJSONArray("indexes").put(indexItem);
		}
		return json;
	}

	/**
	 * Administrator only; lists the indexes the DAO recommends, each with its name, table and
	 * column list.
	 */
	@Override
	public JSONArray getRecommendedDatabaseIndexes(ServiceContext sc, String dataSource) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		for (DatabaseIndex index : MiscHome.getDao().getRecommendedDatabaseIndexes(dc, dataSource)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "name", index.getName());
			JsonUtil.put(item, "table", index.getTable());
			JsonUtil.put(item, "columns", getColumnsJson(index));
			json.put(item);
		}
		return json;
	}

	/**
	 * Administrator only; index creation is left entirely to the DAO, within the transaction
	 * declared by the annotation.
	 */
	@Transaction(propagation = 4)
	@Override
	public void createRecommendedDatabaseIndexes(ServiceContext sc, String dataSource) {
		if (!sc.getUserId().equals(UserHome.ADMINISTRATOR)) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		DaoContext dc = sc.getDaoContext();
		MiscHome.getDao().createRecommendedDatabaseIndexes(dc, dataSource);
	}

	/**
	 * Builds one {name} object per index column in order, adding desc: true only for descending
	 * columns.
	 */
	private JSONArray getColumnsJson(DatabaseIndex index) {
		JSONArray columns = new JSONArray();
		for (DatabaseIndex.Column column : index.getColumns()) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "name", column.getName());
			if (column.isDescendent()) {
				JsonUtil.put(item, "desc", true);
			}
			columns.put(item);
		}
		return columns;
	}

	/**
	 * Reads the four browser-restriction flags and returns a JavaScript snippet that passes them
	 * as one JSON object to Utility.loadParamters, served as UTF-8 application/javascript.
	 */
	@Override
	public ScriptResult getParamters(ServiceContext sc) {
		boolean rightClick = QsParameter.isDisableBrowserRightClick();
		boolean browserOnSelect = QsParameter.isDisableBrowserOnSelect();
		boolean keyboardCtrlP = QsParameter.isDisableKeyboardCtrlP();
		boolean keyboardCtrlC = QsParameter.isDisableKeyboardCtrlC();
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "rightClick", rightClick);
		JsonUtil.put(json, "onSelect", browserOnSelect);
		JsonUtil.put(json, "keyboardCtrlP", keyboardCtrlP);
		JsonUtil.put(json, "keyboardCtrlC", keyboardCtrlC);
		StringBuilder sb = new StringBuilder();
		sb.append("Utility.loadParamters(").append(json).append(");");
		ScriptResult result = new ScriptResult();
		result.setContentType("application/javascript; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

	/**
	 * Combines the current mode from QsParameter with the white list stored through the DAO.
	 */
	@Override
	public JSONObject getCorsConfigJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		json.put("mode", QsParameter.getCorsMode());
		json.put("whiteList", MiscHome.getDao().getCorsWhiteList(dc));
		return json;
	}

	/**
	 * Administrator only; comparing from the constant side means a null user id is refused rather
	 * than causing an exception. The mode is validated before anything is written, so an invalid
	 * mode changes neither the mode nor the white list.
	 */
	@Override
	public void saveCorsConfig(ServiceContext sc, String mode, String[] whiteList) {
		if (!UserHome.ADMINISTRATOR.equals(sc.getUserId())) {
			throw new BusinessException("Qs.Privilege.AdministratorRequired");
		}
		if (!QsParameterValue.isValidCorsMode(mode)) {
			throw new IllegalArgumentException("Invalid CORS mode: " + mode);
		}
		DaoContext dc = sc.getDaoContext();
		QsParameter.setCorsMode(mode);
		MiscHome.getDao().setCorsWhiteList(dc, ListUtil.toList(whiteList));
	}

}
