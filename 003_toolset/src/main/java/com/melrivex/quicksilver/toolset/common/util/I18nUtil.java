/*
 * Turns keys into display text for the toolset's user interface, using XML message files chosen by
 * the default locale. One of the initialize overloads must run first. It reads item elements from
 * at most one file in each of two directories under a base path into a single static map, then
 * rewrites every value through StringUtil.formatByKey against that same map. The getters only read
 * the map, fall back to the key itself when nothing was loaded for it, and shape the text into
 * paragraphs, trimmed lines or positional formats. The map is a plain HashMap with no locking and
 * is never cleared, so repeated initialize calls add to and override earlier entries.
 */
package com.melrivex.quicksilver.toolset.common.util;

import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class I18nUtil {
	/**
	 * Each constant is the key attribute of an item in the message files; passing one to a getter
	 * yields the loaded text, or the constant itself when no file defined it.
	 */
	public static final String COMPANY_FULL_NAME = "Ets.I18n.Company.FullName";
	public static final String COMPANY_SIMPLE_NAME = "Ets.I18n.Company.SimpleName";
	public static final String PRODUCT_FULL_NAME = "Ets.I18n.Product.FullName";
	public static final String PRODUCT_SIMPLE_NAME = "Ets.I18n.Product.SimpleName";

	public static final String PUBLIC_VIEW_ERROR_IN_LOG = "Ets.I18n.Public.ViewErrorInLog";
	public static final String PUBLIC_START_EXECUTING = "Ets.I18n.Public.StartExecuting";
	public static final String PUBLIC_WAIT_FOR_OPERATION = "Ets.I18n.Public.WaitForOperation";

	public static final String BUTTON_CONFIRM = "Ets.I18n.Button.Confirm";
	public static final String BUTTON_CANCEL = "Ets.I18n.Button.Cancel";
	public static final String BUTTON_ADD = "Ets.I18n.Button.Add";
	public static final String BUTTON_MODIFY = "Ets.I18n.Button.Modify";
	public static final String BUTTON_DELETE = "Ets.I18n.Button.Delete";
	public static final String BUTTON_INITIALIZE = "Ets.I18n.Button.Initialize";
	public static final String BUTTON_TEST = "Ets.I18n.Button.Test";
	public static final String BUTTON_PREVIOUS_STEP = "Ets.I18n.Button.PreviousStep";
	public static final String BUTTON_NEXT_STEP = "Ets.I18n.Button.NextStep";
	public static final String BUTTON_CLOSE = "Ets.I18n.Button.Close";
	public static final String BUTTON_EXTRACT = "Ets.I18n.Button.Extract";
	public static final String BUTTON_UPGRADE = "Ets.I18n.Button.Upgrade";
	public static final String BUTTON_SELECT_FILE = "Ets.I18n.Button.SelectFile";
	public static final String BUTTON_EXPORT = "Ets.I18n.Button.Export";
	public static final String BUTTON_IMPORT = "Ets.I18n.Button.Import";

	public static final String FILE_START_COPY = "Ets.I18n.File.StartCopy";
	public static final String FILE_COPYING = "Ets.I18n.File.Copying";
	public static final String FILE_COPY_ERROR = "Ets.I18n.File.CopyError";

	public static final String WEBAPP_CREATING = "Ets.I18n.WepApp.Creating";
	public static final String WEBAPP_CREATED = "Ets.I18n.WepApp.Created";
	public static final String WEBAPP_UNZIP_OLD_WAR = "Ets.I18n.WepApp.UnzipOldWar";
	public static final String WEBAPP_ZIP_WAR = "Ets.I18n.WepApp.ZipWar";

	public static final String SQL_EXECUTING = "Ets.I18n.Sql.Executing";
	public static final String SQL_CONNECTING = "Ets.I18n.Sql.Connecting";
	public static final String SQL_NOT_CONNECTABLE = "Ets.I18n.Sql.NotConnectable";
	public static final String SQL_CHECKING_DATASOURCE = "Ets.I18n.Sql.CheckingDataSource";
	public static final String SQL_INVALID_DATASOURCE_FILE = "Ets.I18n.Sql.InvalidDataSourceFile";
	public static final String SQL_DATASOURCE = "Ets.I18n.Sql.DataSource";
	public static final String SQL_DATASOURCE_ID = "Ets.I18n.Sql.DataSourceId";
	public static final String SQL_JDBC_DRIVER = "Ets.I18n.Sql.JdbcDriver";
	public static final String SQL_JDBC_URL = "Ets.I18n.Sql.JdbcUrl";
	public static final String SQL_USER = "Ets.I18n.Sql.User";
	public static final String SQL_PASSWORD = "Ets.I18n.Sql.Password";
	public static final String SQL_MIN_CONNECTION = "Ets.I18n.Sql.MinConnection";
	public static final String SQL_MAX_CONNECTION = "Ets.I18n.Sql.MaxConnection";
	public static final String SQL_TRANSLATE_SQL = "Ets.I18n.Sql.TranslateSql";
	public static final String SQL_ENCRYPT_PASSWORD = "Ets.I18n.Sql.EncryptPassword";
	public static final String SQL_DATASOURCE_TYPE = "Ets.I18n.Sql.DataSourceType";
	public static final String SQL_TRANSACTION_TIMEOUT = "Ets.I18n.Sql.TransactionTimeout";
	public static final String SQL_CONNECT_OR_EXECUTE_FAILED = "Ets.I18n.Sql.ConnectOrExecuteFailed";
	public static final String SQL_MODULE_UPGRADE_START = "Ets.I18n.Sql.ModuleUpgradeStart";
	public static final String SQL_MODULE_UPGRADE_END = "Ets.I18n.Sql.ModuleUpgradeEnd";
	public static final String SQL_MODULE_MERGE_START = "Ets.I18n.Sql.ModuleMergeStart";
	public static final String SQL_MODULE_MERGE_END = "Ets.I18n.Sql.ModuleMergeEnd";

	public static final String LICENSE_AGREE = "Ets.I18n.License.Agree";

	public static final String EXTRACT_DIALOG_TITLE = "Ets.I18n.Extract.DialogTitle";
	public static final String EXTRACT_LICENSE_TOP_TEXT = "Ets.I18n.Extract.LicenseTopText";
	public static final String EXTRACT_LICENSE_TEXT = "Ets.I18n.Extract.LicenseText";
	public static final String EXTRACT_HOME_FOLDER_PAGE_DESCRIPTION = "Ets.I18n.Extract.HomeFolderPageDescription";
	public static final String EXTRACT_HOME_FOLDER = "Ets.I18n.Extract.HomeFolder";
	public static final String EXTRACT_APPLICATION_SERVER = "Ets.I18n.Extract.ApplicationServer";
	public static final String EXTRACT_DEPLOY_MODE = "Ets.I18n.Extract.DeployMode";
	public static final String EXTRACT_DEPLOY_MODE_ITEMS = "Ets.I18n.Extract.DeployModeItems";
	public static final String EXTRACT_REPORT_SOLUTION = "Ets.I18n.Extract.ReportSolution";
	public static final String EXTRACT_SELECT_HOME_FOLDER_ALERT = "Ets.I18n.Extract.SelectHomeFolderAlert";
	public static final String EXTRACT_SELECT_APPLICATION_SERVER_ALERT = "Ets.I18n.Extract.SelectApplicationServerAlert";
	public static final String EXTRACT_SELECT_DEPLOY_MODE_ALERT = "Ets.I18n.Extract.SelectDeployModeAlert";
	public static final String EXTRACT_SELECT_REPORT_SOLUTION_ALERT = "Ets.I18n.Extract.SelectReportSolutionAlert";
	public static final String EXTRACT_COLLECT_INFORMATION = "Ets.I18n.Extract.CollectInformation";
	public static final String EXTRACT_QUIT_CONFIRM = "Ets.I18n.Extract.QuitConfirm";
	public static final String EXTRACT_FINISHED = "Ets.I18n.Extract.Finished";
	public static final String EXTRACT_FINISHED_WITH_SQL_ERROR = "Ets.I18n.Extract.FinishedWithSqlError";
	public static final String EXTRACT_FAILED = "Ets.I18n.Extract.Failed";

	public static final String UPGRADE_DIALOG_TITLE = "Ets.I18n.Upgrade.DialogTitle";
	public static final String UPGRADE_LICENSE_TOP_TEXT = "Ets.I18n.Upgrade.LicenseTopText";
	public static final String UPGRADE_LICENSE_TEXT = "Ets.I18n.Upgrade.LicenseText";
	public static final String UPGRADE_HOME_FOLDER_PAGE_DESCRIPTION = "Ets.I18n.Upgrade.HomeFolderPageDescription";
	public static final String UPGRADE_HOME_FOLDER = "Ets.I18n.Upgrade.HomeFolder";
	public static final String UPGRADE_INVALID_HOME_FOLDER = "Ets.I18n.Upgrade.InvalidHomeFolder";
	public static final String UPGRADE_SQL_ORDER_DUPLICATED = "Ets.I18n.Upgrade.SqlOrderDuplicated";
	public static final String UPGRADE_QUIT_CONFIRM = "Ets.I18n.Upgrade.QuitConfirm";
	public static final String UPGRADE_FINISHED = "Ets.I18n.Upgrade.Finished";
	public static final String UPGRADE_FINISHED_WITH_SQL_ERROR = "Ets.I18n.Upgrade.FinishedWithSqlError";
	public static final String UPGRADE_FAILED = "Ets.I18n.Upgrade.Failed";

	public static final String DSCONFIG_DIALOG_TITLE = "Ets.I18n.DsConfig.DialogTitle";
	public static final String DSCONFIG_DEFAULT_DATASOURCE_TITLE = "Ets.I18n.DsConfig.DefaultDataSourceTitle";
	public static final String DSCONFIG_DEFAULT_DATASOURCE_DESCRIPTION = "Ets.I18n.DsConfig.DefaultDataSourceDescription";
	public static final String DSCONFIG_CANNOT_REINITIALIZE_ALERT = "Ets.I18n.DsConfig.CannotReinitializeAlert";
	public static final String DSCONFIG_CONNECTION_TEST = "Ets.I18n.DsConfig.ConnectionTest";
	public static final String DSCONFIG_DATABASE_INITIALIZE = "Ets.I18n.DsConfig.DatabaseInitialize";
	public static final String DSCONFIG_DATABASE_INITIALIZE_CONFIRM = "Ets.I18n.DsConfig.DatabaseInitializeConfirm";
	public static final String DSCONFIG_URL_FORMAT = "Ets.I18n.DsConfig.UrlFormat";
	public static final String DSCONFIG_CUSTOM_DATASOURCE = "Ets.I18n.DsConfig.CustomDataSource";
	public static final String DSCONFIG_OTHER_OPTION = "Ets.I18n.DsConfig.OtherOption";
	public static final String DSCONFIG_MODIFY_SUCCESS = "Ets.I18n.DsConfig.ModifySuccess";
	public static final String DSCONFIG_MODIFY_SELECT_ALERT = "Ets.I18n.DsConfig.ModifySelectAlert";
	public static final String DSCONFIG_DELETE_SELECT_ALERT = "Ets.I18n.DsConfig.DeleteSelectAlert";
	public static final String DSCONFIG_TRY_CREATING_DATABASE = "Ets.I18n.DsConfig.TryCreatingDatabase";
	public static final String DSCONFIG_ANALYSING_SQL_FILE = "Ets.I18n.DsConfig.AnalysingSqlFile";
	public static final String DSCONFIG_INITIALIZING = "Ets.I18n.DsConfig.Initializing";
	public static final String DSCONFIG_EXECUTE_FINISHED = "Ets.I18n.DsConfig.ExecuteFinished";
	public static final String DSCONFIG_TRY_CONNECTING = "Ets.I18n.DsConfig.TryConnecting";
	public static final String DSCONFIG_CONNECT_SUCCESS = "Ets.I18n.DsConfig.ConnectSuccess";
	public static final String DSCONFIG_CONNECT_FAILED = "Ets.I18n.DsConfig.ConnectFailed";
	public static final String DSCONFIG_QUIT_CONFIRM = "Ets.I18n.DsConfig.QuitConfirm";

	public static final String EXPORT_INVALID_NUMBER = "Ets.I18n.Export.InvalidNumber";
	public static final String EXPORT_SELECT_DATASOURCE_ALERT = "Ets.I18n.Export.SelectDataSourceAlert";
	public static final String EXPORT_READ_MANUAL = "Ets.I18n.Export.ReadManual";
	public static final String EXPORT_DATASOURCE_CONFIG_FILE = "Ets.I18n.Export.DataSourceConfigFile";
	public static final String EXPORT_ROWS_PER_TABLE = "Ets.I18n.Export.RowsPerTable";
	public static final String EXPORT_DATASOURCE_TO_EXPORT = "Ets.I18n.Export.DataSourceToExport";
	public static final String EXPORT_OPTION = "Ets.I18n.Export.Option";
	public static final String EXPORT_TO_SINGLE_FILE = "Ets.I18n.Export.ToSingleFile";
	public static final String EXPORT_GENERATE_DROP_STATEMENT = "Ets.I18n.Export.GenerateDropStatement";
	public static final String EXPORT_VIEW_AS_TABLE = "Ets.I18n.Export.ViewAsTable";
	public static final String EXPORT_STOP_ON_ERROR = "Ets.I18n.Export.StopOnError";
	public static final String EXPORT_TABLES_EXPORT = "Ets.I18n.Export.TablesExport";
	public static final String EXPORT_TABLES_NOT_EXPORT = "Ets.I18n.Export.TablesNotExport";
	public static final String EXPORT_INVALID_DATASOURCE_CONFIG_FILE = "Ets.I18n.Export.InvalidDataSourceConfigFile";
	public static final String EXPORT_DIALOG_TITLE = "Ets.I18n.Export.DialogTitle";
	public static final String EXPORT_FINISHED = "Ets.I18n.Export.Finished";
	public static final String EXPORT_FAILED = "Ets.I18n.Export.Failed";
	public static final String EXPORT_EXPORTING_TABLE = "Ets.I18n.Export.ExportingTable";
	public static final String EXPORT_EXPORTING_TABLE_RANGE = "Ets.I18n.Export.ExportingTableRange";
	public static final String EXPORT_TABLE_EXPORT_ERROR = "Ets.I18n.Export.TableExportError";
	public static final String EXPORT_DROP_STATEMENT_GENERATE_ERROR = "Ets.I18n.Export.DropStatementGenerateError";
	public static final String EXPORT_EXPORTING_TABLE_DDL = "Ets.I18n.Export.ExportingTableDdl";
	public static final String EXPORT_TABLE_DDL_EXPORT_ERROR = "Ets.I18n.Export.TableDdlExportError";
	public static final String EXPORT_DATA_DIRECTORY = "Ets.I18n.Export.DataDirectory";
	public static final String EXPORT_QUIT_CONFIRM = "Ets.I18n.Export.QuitConfirm";

	public static final String IMPORT_SELECT_DATASOURCE_ALERT = "Ets.I18n.Import.SelectDataSourceAlert";
	public static final String IMPORT_DATA_DIRECTORY_NOT_EXIST = "Ets.I18n.Import.DataDirectoryNotExist";
	public static final String IMPORT_DEFAULT_DATA_DIRECTORY_NOT_EXIST = "Ets.I18n.Import.DefaultDataDirectoryNotExist";
	public static final String IMPORT_READ_MANUAL = "Ets.I18n.Import.ReadManual";
	public static final String IMPORT_DATA_DIRECTORY = "Ets.I18n.Import.DataDirectory";
	public static final String IMPORT_DATASOURCE_TO_IMPORT = "Ets.I18n.Import.DataSourceToImport";
	public static final String IMPORT_OPTION = "Ets.I18n.Import.Option";
	public static final String IMPORT_DIALOG_TITLE = "Ets.I18n.Import.DialogTitle";
	public static final String IMPORT_DATA_NOT_EXIST = "Ets.I18n.Import.DataNotExist";
	public static final String IMPORT_FINISHED = "Ets.I18n.Import.Finished";
	public static final String IMPORT_FAILED = "Ets.I18n.Import.Failed";
	public static final String IMPORT_INSERTING_TO_TABLE = "Ets.I18n.Import.InsertingToTable";
	public static final String IMPORT_CREATING_TABLE = "Ets.I18n.Import.CreatingTable";
	public static final String IMPORT_TRY_DELETING_TABLE = "Ets.I18n.Import.TryDeletingTable";
	public static final String IMPORT_QUIT_CONFIRM = "Ets.I18n.Import.QuitConfirm";

	/**
	 * Shared key-to-text table written only by initialize and read by every getter; values are
	 * stored trimmed and after the formatByKey pass.
	 */
	private static Map<String, String> map = new HashMap<String, String>();

	/**
	 * Uses the current working directory as the base path, so files are looked up under
	 * ./config/i18n.
	 */
	public static void initialize() {
		initialize(".");
	}

	/**
	 * Builds three candidate names from the default locale, most specific first, and delegates.
	 * For language "de" and country "DE" the candidates are de-de.xml, de.xml, then en-us.xml as
	 * the last fallback; with an empty country the first name is "de-.xml". Both parts are
	 * lower-cased, so file names must be lower case on case-sensitive file systems.
	 */
	public static void initialize(String basePath) {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage().toLowerCase();
		String country = locale.getCountry().toLowerCase();
		String[] fileNames = new String[]{
			language + "-" + country + ".xml",
			language + ".xml",
			"en-us.xml"
		};
		initialize(basePath, fileNames);
	}

	/**
	 * Candidates are tried in array order within each directory. The project directory is read
	 * after the base one, so its items replace base items with the same key, while keys found only
	 * in the base file survive. If no candidate exists in either directory, the map keeps what it
	 * held before.
	 */
	public static void initialize(String basePath, String[] fileNames) {
		try {
			String[] paths = new String[]{"config/i18n", "config/i18n/project"};
			// In each directory, only the first existing file of the candidates is loaded
			for (String path : paths) {
				for (String fileName : fileNames) {
					// Resolved against basePath, giving for example
					// basePath/config/i18n/project/en-us.xml.
					File file = new File(basePath, path + "/" + fileName);
					if (file.exists()) {
						// A parse error here skips the break and aborts the whole call through the
						// outer catch, leaving entries already put from earlier files in the map;
						// the stream is still closed by try-with-resources.
						try (InputStream in = new FileInputStream(file)) {
							SAXReader reader = new SAXReader();
							// These features stop the parser from resolving external general and
							// parameter entities and from fetching an external DTD named in a
							// message file.
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							Document document = reader.read(in);
							Element root = document.getRootElement();
							// Only direct item children of the root are read; nested or
							// differently named elements are ignored.
							List<?> nodes = root.selectNodes("item");
							for (Object obj : nodes) {
								Element item = (Element) obj;
								// Text is trimmed so XML indentation does not reach the UI. A
								// later item with the same key, in this file or a later one,
								// overwrites an earlier one.
								map.put(item.attributeValue("key"), item.getText().trim());
							}
						}
						// Stops after the first existing candidate, so zh.xml is not read when
						// zh-cn.xml exists in the same directory.
						break;
					}
				}
			}
			// Second pass over every entry. Putting a new value for an existing key does not
			// change the map's structure, so calling put while iterating entrySet does not throw
			// ConcurrentModificationException. Entries are visited in HashMap order, so when one
			// value is formatted, others in the map may already be rewritten or not yet, depending
			// on that order.
			for (Entry<String, String> entry : map.entrySet()) {
				map.put(entry.getKey(), StringUtil.formatByKey(entry.getValue(), map));
			}
		} catch (Exception ex) {
			// initialize declares no checked exceptions, so an I/O or parse failure is rethrown as
			// the unchecked exception that ExceptionUtil.getRuntimeException returns.
			throw ExceptionUtil.getRuntimeException(ex);
		}
	}

	/**
	 * A key without loaded text comes back unchanged, so a missing translation shows the raw key
	 * rather than null.
	 */
	public static String getText(String key) {
		return map.containsKey(key) ? map.get(key) : key;
	}

	/**
	 * Example: "First\n\n  Second" yields "    First\n\n    Second". The empty piece between the
	 * newlines is dropped, each remaining piece is trimmed and indented by four spaces, and the
	 * final "\n\n" is removed.
	 */
	public static String getParagraph(String key) {
		String text = getText(key);
		// Capacity is 20% above the raw length to leave room for indents and blank lines; a
		// 100-character text starts at 120.
		StringBuilder sb = new StringBuilder(text.length() * 6 / 5);
		for (String paragraph : StringUtil.split(text, "\n")) {
			// Pieces that StringUtil.isEmpty rejects produce no paragraph, so several newlines in
			// a row still give one blank line between paragraphs.
			if (!StringUtil.isEmpty(paragraph)) {
				sb.append("    ").append(paragraph.trim()).append("\n\n");
			}
		}
		// Removes the trailing "\n\n" of the last paragraph; the guard skips this when nothing was
		// appended and the builder is empty.
		if (sb.length() >= 2) {
			sb.delete(sb.length() - 2, sb.length());
		}
		return sb.toString();
	}

	/**
	 * Unlike getParagraph, empty lines stay as empty strings, so there is one element per piece
	 * from StringUtil.split and line positions are preserved.
	 */
	public static String[] getLines(String key) {
		String text = getText(key);
		String[] array = StringUtil.split(text, "\n");
		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].trim();
		}
		return array;
	}

	/**
	 * Yields the same text with each line trimmed and blank lines kept: "  a\n  b " becomes
	 * "a\nb".
	 */
	public static String getLinesText(String key) {
		return StringUtil.join(getLines(key), "\n");
	}

	/**
	 * When the key has no text, the key itself serves as the pattern that args are filled into by
	 * position.
	 */
	public static String format(String key, Object... args) {
		String pattern = getText(key);
		return StringUtil.formatByIndex(pattern, args);
	}

	/**
	 * Applies the same key-based formatting as the second pass of initialize to arbitrary text,
	 * using the currently loaded map, which is empty before initialize.
	 */
	public static String formatText(String text) {
		return StringUtil.formatByKey(text, map);
	}
}
