/*
 * Runs SQL import scripts against each selected data source on a tool thread, and counts how many
 * statements succeed, are ignored or fail. run prepares the tool and sets up the data sources from
 * the model and the argument map. It then handles each data source id through either a single
 * "<id>.sql" file or a directory of scripts, and both routes end in executeSqlFile. The counters
 * and the last insert table are instance fields shared by every file, so the totals cover the
 * whole run. After the import, a parameter row is deleted from "default", and finish reports the
 * totals.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.thread;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.tool.common.thread.ToolRunner;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ImportModel;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ImportContext;

import lombok.SneakyThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportRunner extends ToolRunner {

	private ImportModel model;
	
	private int success = 0;
	private int ignore = 0;
	private int error = 0;
	/**
	 * Name of the last table seen in an insert statement; it persists across files, so a run of
	 * inserts into one table shows a single progress message.
	 */
	private String insertTable = null;
	
	private ImportContext context;
	
	/**
	 * 
	 * @param context
	 * @param model
	 */
	public ImportRunner(ImportContext context, ImportModel model) {
		super(context);
		this.context = context;
		this.model = model;
	}

	@SneakyThrows
	@Override
	public void run() {
		Map<String, String> args = ContextUtil.getArguments(context.getDataSourceFilePath());
		try {
			prepare();			
			initializeDataSource(model.getDataSources(), args);
			for (String dsName : model.getDataSourceIds()) {
				String path = FileUtil.joinPath(model.getDirectory(), dsName);
				// A file "<id>.sql" takes precedence over a directory "<id>"; if neither exists,
				// the QuitException aborts the remaining data sources and is reported by the catch
				// below.
				if (FileUtil.fileExists(path + ".sql")) {
					importFromSingleFile(dsName, path + ".sql");
				}
				else if (FileUtil.dirExists(path)) {
					importFromMultiFiles(dsName, path);
				}
				else {
					throw new QuitException(I18nUtil.format("Ets.I18n.Import.DataNotExist", dsName));
				}
			}
			// The cleanup runs only when "default" was one of the imported ids.
			if (model.getDataSourceIds().contains("default")) {
				try (Connection cn = ConnectionHome.getConnection("default")) {
					String sql = "delete from TsSystemParameter where FKey = ?";
					StaticExecutor.execute(cn, sql, "QsSystemI18nExcelSnap");
				}				
			}
			String s = I18nUtil.format("Ets.I18n.Import.Finished", success, ignore, error);
			// The second argument is true when any statement failed, e.g. 10 success, 2 ignore, 1
			// error still finishes but flags the error.
			finish(s, error > 0);
		}
		catch (Exception e) {
			// Failures end here, including a QuitException from missing data or from
			// abort-on-error.
			finish(e, "Ets.I18n.Import.Failed");
		}
	} 
	
	/**
	 * 
	 * @param dsName
	 * @param fileName
	 * @throws Exception
	 */
	private void importFromSingleFile(String dsName, String fileName) throws Exception {
		executeSqlFile(dsName, fileName);
	}
	
	/**
	 * 
	 * @param dsName
	 * @param dirName
	 * @throws Exception
	 */
	private void importFromMultiFiles(String dsName, String dirName) throws Exception {
		String[] fileNames = new File(dirName).list();
		// Names are sorted so scripts run in lexical order, e.g. "01.sql" before "02.sql"; every
		// entry is executed, with no filter on extension.
		Arrays.sort(fileNames);
		for (String fileName : fileNames) {
			executeSqlFile(dsName, FileUtil.joinPath(dirName, fileName));
		}
	}
	
	/**
	 * 
	 * @param dsName
	 * @param filePath
	 * @throws Exception
	 */
	private void executeSqlFile(String dsName, String filePath) throws Exception {
		Pattern insertPattern = Pattern.compile("^insert into ([^(\\s]+)");
		Pattern createPattern = Pattern.compile("^create table ([^(\\s]+)");
		Pattern dropPattern = Pattern.compile("^drop table ([^(\\s]+)");
		Connection cn = null;
		Statement stmt = null;
		try {
			cn = ConnectionHome.getConnection(dsName);
			stmt = cn.createStatement();
			for (String sql : SqlUtil.splitStatements(FileUtil.readTextFile(filePath))) {
				// Collapsing whitespace lets the anchored patterns match statements that span
				// lines; the unmodified sql is what gets executed.
				String line = sql.replaceAll("\\s+", " ");
				try { 
					// 输出消息
					Matcher m = insertPattern.matcher(line);
					if (m.find()) {
						if (!m.group(1).equals(insertTable)) {
							insertTable = m.group(1);					
							showMessage(I18nUtil.format("Ets.I18n.Import.InsertingToTable", insertTable));
						}
					}
					else {
						m = createPattern.matcher(line);
						if (m.find()) {
							showMessage(I18nUtil.format("Ets.I18n.Import.CreatingTable", m.group(1)));
						}
						// Create and drop are only checked for statements that are not inserts;
						// the patterns are lowercase, so other casing just skips the message.
						m = dropPattern.matcher(line);
						if (m.find()) {
							showMessage(I18nUtil.format("Ets.I18n.Import.TryDeletingTable", m.group(1)));
						}			
					}

					// 执行SQL语句
					stmt.execute(StringUtil.replace(sql, "\r\n", "\n"));
					success++;
				}
				catch (Exception e) {
					// 忽略所有 drop 命令的错误
					if (line.startsWith("drop")) {
						ignore++;
						continue;
					}
					error++;
					String message = "[" + line + "]: " + e.getMessage();
					// With abort-on-error, the rethrow skips the rest of this file and all later
					// files; otherwise the error is logged and the next statement runs.
					if (model.isAbortOnError()) {
						throw new QuitException(message, e);
					}
					LogUtil.error(message, e);
				} 

			} 
		}
		finally {
			// The connection and statement are opened and closed once per script file.
			Closer.close(cn, stmt);
		}
	}

}
