/*
 * Exports the tables of one or more data sources as SQL scripts into a new timestamped folder
 * under the model's directory, running as a ToolRunner task. run prepares and initializes the data
 * sources, then for each selected data source writes either one combined file or a folder of
 * per-page data files plus a DDL file. Rows are read in pages of 10,000 and turned into insert
 * text by ExportUtil. Each table also gets a map that is handed both to insert generation and
 * later to DDL generation, which is why data is always produced before DDL. The success and error
 * counters accumulate over the whole run. With abortOnError set, the first failure becomes a
 * QuitException that ends the run.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.thread;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.util.ExportUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.tool.common.thread.ToolRunner;
import com.melrivex.quicksilver.toolset.tool.migrate.form.ExportModel;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ExportContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 导出执行器类。
 */
public class ExportRunner extends ToolRunner {
	/**
	 * 上下文。
	 */
	private ExportContext context;

	/**
	 * 导出模型。
	 */
	private ExportModel model;

	/**
	 * 成功对象个数。
	 */
	private int success = 0;

	/**
	 * 失败对象个数。
	 */
	private int error = 0;

	/**
	 * 读数据时的分页大小。
	 */
	private static final int PAGE_SIZE = 10000;

	/**
	 * 忽略表。
	 */
	private static Set<String> ignoreTables = new HashSet<String>();

	/**
	 * 忽略导出数据表。
	 */
	private static Set<String> ignoreDataTables = new HashSet<String>();

	static {
		// Entries are qualified as "dataSource.table". These two tables are skipped for both DDL
		// and data.
		ignoreTables.add("default.TsI18nMapping");
		ignoreTables.add("default.TsI18nMappingForBusiness");

		// ignoreDataTables contains everything in ignoreTables, plus TsI18nText, which therefore
		// gets DDL but no data rows.
		ignoreDataTables.addAll(ignoreTables);
		ignoreDataTables.add("default.TsI18nText");
	}

	/**
	 * 标准构造方法。
	 *
	 * @param context 上下文。
	 * @param model 导出模型。
	 */
	public ExportRunner(ExportContext context, ExportModel model) {
		// The same context also goes to ToolRunner.
		super(context);
		this.context = context;
		this.model = model;
	}

	/**
	 * 执行导出任务。
	 */
	@Override
	public void run() {
		try {
			// Setup has to finish before any Executor or connection is looked up by data source
			// name in the writers.
			prepare();
			initializeDataSource();

			// The folder is named from the start time with the pattern date, dash, time-of-day to
			// the second. Two runs started in the same second share a folder.
			String folder = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			File directory = new File(FileUtil.joinPath(model.getDirectory(), folder));
			directory.mkdirs();

			for (String dsName : model.getDataSourceIds()) {
				if (model.isSingleFile()) {
					writeToSingleFile(directory, dsName);
				} else {
					writeToMultiFiles(directory, dsName);
				}
			}

			// success mixes units: exported rows, drop statements and table DDLs all add to it.
			// error counts failed tables, statements and DDL files.
			String s = I18nUtil.format("Ets.I18n.Export.Finished", success, error);
			s += I18nUtil.getText("Ets.I18n.Export.DataDirectory") + "\n" + directory.getAbsolutePath();
			// The second argument is true when at least one error was counted.
			finish(s, error > 0);
		} catch (Throwable e) {
			// Any Throwable is reported as a failure, including the QuitException thrown under
			// abortOnError.
			finish(e, "Ets.I18n.Export.Failed");
		}
	}

	/**
	 * 初始化数据源。
	 *
	 * @throws QuitException 退出异常。
	 */
	private void initializeDataSource() throws QuitException {
		List<DataSourceItem> dsModels = ListUtil.clone(model.getDataSources());
		// The default data source is initialized even when only other data sources are being
		// exported.
		if (!model.getDataSourceIds().contains("default")) {
			dsModels.add(model.getDataSource("default"));
		}
		Map<String, String> args = ContextUtil.getArguments(context.getDataSourceFilePath());
		super.initializeDataSource(dsModels, args);
	}

	/**
	 * 将结果写入单文件中。
	 *
	 * @param dir 文件夹。
	 * @param dsName 数据源名称。
	 *
	 * @throws Exception 文件写入错误。
	 */
	private void writeToSingleFile(File dir, String dsName) throws Exception {
		ServiceContext sc = ServiceContext.getDefaultInstance();
		List<String> tables = getTables(dsName);
		// Inserts go to a temporary file first. The final file must begin with DDL, and the DDL
		// needs the column maps that are only complete after every table's data has been
		// generated.
		String tempFileName = FileUtil.joinPath(dir.getAbsolutePath(), dsName + "-temp.sql");
		Map<String, Map<String, Integer>> lengthMap = new HashMap<String, Map<String, Integer>>();
		Executor exec = Executor.getInstance(dsName);

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFileName), "UTF-8"));

			for (String table : tables) {
				// Ignored tables are skipped before any message or query.
				if (ignoreDataTables.contains(dsName + "." + table)) {
					continue;
				}

				showMessage(I18nUtil.format("Ets.I18n.Export.ExportingTable", table));
				try {
					// The map is registered before querying, so a table whose query fails still
					// has an entry when DDL is written.
					Map<String, Integer> subMap = new HashMap<String, Integer>();
					lengthMap.put(table, subMap);

					// A positive maxRowCount appends a limit. For example, 500 gives "select *
					// from T limit 500", while 0 or less exports all rows.
					String sql = "select * from " + table;
					if (model.getMaxRowCount() > 0) {
						sql += " limit " + model.getMaxRowCount();
					}
					PageDataSet<?> pds = PageDataSet.create(exec.getDataSet(sql), PAGE_SIZE);
					if (pds.getPageCount() > 0) {
						for (int i = 0; i < pds.getPageCount(); i++) {
							// The bounds shown are 1-based and inclusive. For 25,000 rows the
							// three pages show 1-10000, 10001-20000 and 20001-25000.
							int start = i * PAGE_SIZE + 1;
							int end = Math.min((i + 1) * PAGE_SIZE, pds.totalSize());
							showMessage(I18nUtil.format("Ets.I18n.Export.ExportingTableRange", table, start, end));

							// pageJump takes a 1-based page number, hence i + 1.
							pds.pageJump(i + 1);
							writer.write(ExportUtil.getInsertText(sc, dsName, table, pds, subMap));
						}

						// A blank line separates tables. Tables with no pages write nothing, not
						// even this separator.
						writer.write("\n");
						success += pds.totalSize();
					}
				} catch (Exception e) {
					++error;
					String message = I18nUtil.format("Ets.I18n.Export.TableExportError", dsName + "." + table);
					if (model.isAbortOnError()) {
						throw new QuitException(message, e);
					} else {
						LogUtil.error(message, e);
					}
				}
			}
		} finally {
			// The writer is closed here so the temp file is flushed before it is read back below.
			Closer.close(writer);
			writer = null;
		}

		BufferedReader reader = null;
		try {
			String fileName = FileUtil.joinPath(dir.getAbsolutePath(), dsName + ".sql");
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFileName), "UTF-8"));

			// The DDL goes first, then the temp file is copied line by line with every line ending
			// written as "\n".
			writeDdl(writer, dsName, tables, lengthMap);

			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.write("\n");
			}
			// The temporary file is deleted only after the copy has completed.
			FileUtil.deleteFileSilently(tempFileName);
		} finally {
			Closer.close(reader, writer);
		}
	}

	/**
	 * 将结果写入多文件中。
	 *
	 * @param dir 文件夹。
	 * @param dsName 数据源名称。
	 *
	 * @throws Exception 文件写入错误。
	 */
	private void writeToMultiFiles(File dir, String dsName) throws Exception {
		ServiceContext sc = ServiceContext.getDefaultInstance();
		// Each data source gets its own subfolder inside the timestamped folder.
		String subPath = FileUtil.joinPath(dir.getAbsolutePath(), dsName);
		File subDir = new File(subPath);
		subDir.mkdirs();

		Executor exec = Executor.getInstance(dsName);
		List<String> tables = getTables(dsName);
		Map<String, Map<String, Integer>> lengthMap = new HashMap<String, Map<String, Integer>>();

		// Page numbers are padded to three digits. Page 1 becomes "table-001.sql", while page 1000
		// would print as "1000".
		DecimalFormat df = new DecimalFormat("000");
		for (String table : tables) {
			if (ignoreDataTables.contains(dsName + "." + table)) {
				continue;
			}

			showMessage(I18nUtil.format("Ets.I18n.Export.ExportingTable", table));
			try {
				Map<String, Integer> subMap = new HashMap<String, Integer>();
				lengthMap.put(table, subMap);

				String sql = "select * from " + table;
				if (model.getMaxRowCount() > 0) {
					sql += " limit " + model.getMaxRowCount();
				}
				PageDataSet<?> pds = PageDataSet.create(exec.getDataSet(sql), PAGE_SIZE);
				// A table with no rows produces no data file and adds zero to success.
				for (int i = 0; i < pds.getPageCount(); i++) {
					int start = i * PAGE_SIZE + 1;
					int end = Math.min((i + 1) * PAGE_SIZE, pds.totalSize());
					showMessage(I18nUtil.format("Ets.I18n.Export.ExportingTableRange", table, start, end));

					pds.pageJump(i + 1);
					// Each page goes to its own file, which is closed before the next page is
					// read.
					BufferedWriter writer = null;
					try {
						String fileName = FileUtil.joinPath(subPath,
								table + "-" + df.format(i + 1) + ".sql");
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
						writer.write(ExportUtil.getInsertText(sc, dsName, table, pds, subMap));
					} finally {
						Closer.close(writer);
					}
				}
				success += pds.totalSize();
			} catch (Exception e) {
				++error;
				String message = I18nUtil.format("Ets.I18n.Export.TableExportError", dsName + "." + table);
				if (model.isAbortOnError()) {
					throw new QuitException(message, e);
				} else {
					LogUtil.error(message, e);
				}
			}
		}

		BufferedWriter writer = null;
		try {
			// 000.sql holds the DDL for every table of this data source. It is written last, so
			// lengthMap has an entry for each table that was attempted.
			String fileName = FileUtil.joinPath(subPath, "000.sql");
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));

			writeDdl(writer, dsName, tables, lengthMap);
		} catch (QuitException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure here counts as one error for the whole DDL file.
			++error;
			String message = I18nUtil.format("Ets.I18n.Export.TableDdlExportError", dsName);
			if (model.isAbortOnError()) {
				throw new QuitException(message, e);
			} else {
				LogUtil.error(message, e);
			}
		} finally {
			Closer.close(writer);
		}
	}

	/**
	 * 写入DDL语句。
	 *
	 * @param writer 文件编写器。
	 * @param dsName 数据源名称。
	 * @param tables 数据库表列表。
	 * @param lengthMap 长度信息。
	 *
	 * @throws QuitException 退出异常。
	 */
	private void writeDdl(BufferedWriter writer, String dsName, List<String> tables,
			Map<String, Map<String, Integer>> lengthMap) throws QuitException {
		// Drop statements are generated for every table not in ignoreTables. This includes
		// TsI18nText and tables whose data export failed.
		if (model.isGenerateDrop()) {
			for (String table : tables) {
				if (ignoreTables.contains(dsName + "." + table)) {
					continue;
				}

				try {
					writer.write("drop table " + table + ";\n");
					++success;
				} catch (Exception e) {
					++error;
					String message = I18nUtil.format("Ets.I18n.Export.DropStatementGenerateError", dsName + "." + table);
					if (model.isAbortOnError()) {
						throw new QuitException(message, e);
					} else {
						LogUtil.error(message, e);
					}
				}
			}
			// A failure writing this separator line is ignored.
			try {
				writer.write("\n");
			} catch (Exception e) {}
		}

		for (String table : tables) {
			if (ignoreTables.contains(dsName + "." + table)) {
				continue;
			}

			try {
				showMessage(I18nUtil.format("Ets.I18n.Export.ExportingTableDdl", table));
				LogUtil.debug("writing DDL for table '{}'...", table);
				// The map is null for tables that were never data-exported, such as TsI18nText,
				// and that null is passed on to getDdlText.
				Map<String, Integer> map = lengthMap.get(table);
				if (map != null) {
					LogUtil.debug("column length map: {}", map);
				}

				String ddl = ExportUtil.getDdlText(dsName, table, map);
				writer.write(ddl);
				writer.write(";\n\n");
				// Index statements are written only when ExportUtil returns non-empty text.
				String index = ExportUtil.getIndexText(dsName, table);
				if (!StringUtil.isEmpty(index)) {
					writer.write(index);
					writer.write("\n");
				}
				++success;
			} catch (Exception e) {
				++error;
				String message = I18nUtil.format("Ets.I18n.Export.TableDdlExportError", dsName + "." + table);
				// Unlike the data handlers, this one logs the error even when it goes on to abort.
				LogUtil.error(message, e);
				if (model.isAbortOnError()) {
					throw new QuitException(message, e);
				}
			}
		}
	}

	/**
	 * 获取数据库表列表。
	 *
	 * @param dsName 数据源名称。
	 *
	 * @return 数据库表列表。
	 */
	private List<String> getTables(String dsName) {
		Connection cn = null;
		try {
			// The connection is used only to list tables and views, and is closed in finally
			// whatever happens.
			cn = ConnectionHome.getConnection(dsName);
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			List<String> list = new ArrayList<String>();
			ListUtil.addAll(list, inspector.getAllTables());
			// Views are listed only when viewAsTable is set, and are then exported like tables.
			if (model.isViewAsTable()) {
				ListUtil.addAll(list, inspector.getAllViews());
			}

			Set<String> exportTables = model.getExportTables();
			// exportTables holds qualified names. An empty set means every listed table is kept.
			if (!exportTables.isEmpty()) {
				List<String> newList = new ArrayList<String>();
				for (String table : list) {
					if (exportTables.contains(dsName + "." + table)) {
						newList.add(table);
					}
				}
				list = newList;
			}
			for (String table : model.getIgnoredTables()) {
				// Ignored names are also qualified. With dsName "default", "default.Foo" removes
				// "Foo", while entries for other data sources are passed over.
				if (table.startsWith(dsName + ".")) {
					list.remove(table.substring(dsName.length() + 1));
				}
			}
			return list;
		} finally {
			Closer.close(cn);
		}
	}
}
