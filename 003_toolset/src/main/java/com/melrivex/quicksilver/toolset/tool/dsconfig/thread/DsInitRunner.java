package com.melrivex.quicksilver.toolset.tool.dsconfig.thread;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.jdbc.Wrapper;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.pack.common.model.ModuleModel;
import com.melrivex.quicksilver.toolset.pack.common.util.PackSqlUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlMergeNode;
import com.melrivex.quicksilver.toolset.pack.common.util.VersionInfo;
import com.melrivex.quicksilver.toolset.tool.common.thread.ToolRunner;
import com.melrivex.quicksilver.toolset.tool.common.util.ConfigUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsInitContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper class to initialize databases.
 * 
 */
public class DsInitRunner extends ToolRunner {
    /**
     * Runner for db:init. It refuses a database that already holds TsUnit, runs
     * initialization.sql, and then upgrades every module listed in settings.json.
     */
    private static final Logger logger = LoggerFactory.getLogger(DsInitRunner.class);
    private DataSourceItem ds;
    private DsInitContext context;
    /**
     * Counters for the statements in initialization.sql only. Errors from the upgrade step are
     * added once, after all modules are done.
     */
    private int success = 0;
    private int error = 0;
    private int ignore = 0;

    /**
     * Constructs the helper object to initialize the database.
     * 
     * @param context
     *            The db:init subcommand options.
     * @param ds
     *            The data source object.
     */
    public DsInitRunner(DsInitContext context, DataSourceItem ds) {
        super(context);
        this.context = context;
        this.ds = ds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melrivex.quicksilver.toolset.tool.common.thread.ToolRunner#run()
     */
    @Override
    public void run() {
        Connection cn = null;
        try {
            prepare("DsInit");
            // Loads the driver class so that DriverManager can find it by URL.
            Class.forName(ds.getDriver());
            showMessage(I18nUtil.format("Ets.I18n.Sql.Connecting", ds.getUrl()));

            // Make sure the target database is ready.
            try {
                // A probe connection. A null result means the data source could not be reached
                // with the current settings.
                cn = connectWithoutException(ds);
                if (cn == null) {
                    createDababaseOrSchema(ds);
                } else {
                    validateDababaseOrSchema(cn, ds);
                }
            } finally {
                // Closes the probe before the working connection is opened, so the two are never
                // open at the same time.
                Closer.close(cn);
            }

            // Throws if the data source is still unreachable, for example after the probe failed
            // and only a message was shown. The error then goes to the catch below.
            cn = connect(ds);
            // Later SQL runs through the wrapper, so statement translation follows
            // ds.isTranslateSql().
            cn = Wrapper.wrapConnection(cn, ds.isTranslateSql());
            DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
            // TsUnit marks an initialized database, and initialization must never run twice on
            // one.
            if (inspector.tableExists("TsUnit")) {
                throw new QuitException(I18nUtil.getText("Ets.I18n.DsConfig.CannotReinitializeAlert"));
            }

            String homeDir = context.getHomeDirectory();
            File file = new File(homeDir, "tool/sql/_init/main/default/initialization.sql");
            String sqlText = FileUtil.readTextFile(file);
            execute(cn, sqlText, ds);

            SqlExecutionContext sec = new SqlExecutionContext(this, context, ds);
            sec.setDefaultConnection(cn);

            PackSqlUtil.processBackwardCompatibility(sec);

            // upgrade
            VersionInfo versionInfo = PackSqlUtil.getVersionInfo(sec);
            JSONObject settings = ConfigUtil.loadSettingsJson(new File(homeDir, "tool/config/settings.json"));
            JSONArray modules = JsonUtil.getJsonArray(settings, "modules");
            for (int i = 0; i < modules.length(); i++) {
                ModuleModel module = new ModuleModel(JsonUtil.getJsonObject(modules, i));
                String name = module.getName();
                // The main module has no recorded version after a fresh init. It is set to the
                // highest version in its SQL file tree before upgrade runs.
                if (name.equals("main") && StringUtil.isEmpty(versionInfo.getCurrentVersion(name))) {
                    SqlMergeNode tree = PackSqlUtil.getSqlFileTree(sec, name);
                    String sqlVersion = PackSqlUtil.getMaxSqlVersion(tree.getSqlMap());
                    PackSqlUtil.setModuleVersion(sec, module, sqlVersion);
                }
                PackSqlUtil.upgrade(sec, module);
            }

            // Any error, from the init script or the upgrade, makes the run finish as failed.
            error += sec.getErrorCount();
            String finishMessage = I18nUtil.format("Ets.I18n.DsConfig.ExecuteFinished", success, ignore, error);
            finish(finishMessage, error > 0);
        } catch (Throwable e) {
            String message = I18nUtil.getText("Ets.I18n.Sql.ConnectOrExecuteFailed") + e.getMessage();
            LogUtil.error(message, e);
            finish(message, true);
        } finally {
            // cn holds the wrapped working connection here. The probe was already closed above.
            Closer.close(cn);
        }
    }

    /**
     * Connects to the given data source.
     * 
     * @param ds
     *            The data source object.
     * @return The connect object.
     * @throws SQLException
     *             If unable to connect.
     */
    private Connection connect(DataSourceItem ds) throws SQLException {
        return DriverManager.getConnection(ds.getUrl(), ds.getUser(), ds.getPassword());
    }

    /**
     * Connects without exception to the given data source.
     * 
     * @param ds
     *            The data source object.
     * @return The connect object. null if there are any errors.
     */
    private Connection connectWithoutException(DataSourceItem ds) {
        try {
            return DriverManager.getConnection(ds.getUrl(), ds.getUser(), ds.getPassword());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Called when the data source cannot be connected; only shows a message
     * about creating the database.
     * 
     * @param ds
     *            The data source object.
     */
    private void createDababaseOrSchema(DataSourceItem ds) {
        showMessage(I18nUtil.getText("Ets.I18n.DsConfig.TryCreatingDatabase"));
    }

    /**
     * Validates the database or schema. Currently performs no checks.
     * 
     * @param cn
     *            The connection object.
     * @param ds
     *            The data source object.
     * 
     * @throws SQLException
     *             Thrown if the database or schema is invalid.
     */
    private void validateDababaseOrSchema(Connection cn, DataSourceItem ds) throws SQLException {
    }

    /**
     * Executes SQL statements in source file.
     * 
     * @param cn
     *            The connection object.
     * @param sqlText
     *            The SQL text to execute.
     * @param ds
     *            The data source object.
     * @throws Exception
     *             Thrown if the SQL statements cannot be executed successfully.
     */
    private void execute(Connection cn, String sqlText, DataSourceItem ds) throws Exception {
        try (Statement stmt = cn.createStatement()) {
        showMessage(I18nUtil.getText("Ets.I18n.DsConfig.AnalysingSqlFile"));
        int totalCount = 0;
        // The first pass only counts statements so the progress percentage has a total. If the
        // text splits into nothing, the second loop never runs and never divides by zero.
        for (String sql : SqlUtil.splitStatements(sqlText)) {
            totalCount++;
        }
        int percent = -1;
        for (String sql : SqlUtil.splitStatements(sqlText)) {
            // Progress is taken before the statement runs, so it counts statements already done.
            // With 200 statements the first message is 0%, then 1% after two statements, and the
            // last is 99%.
            int p = 100 * (success + error + ignore) / totalCount;
            if (p != percent) {
                percent = p;
                showMessage(I18nUtil.format("Ets.I18n.DsConfig.Initializing", percent));
            }
            // Whitespace is collapsed so a failing statement is logged on one line.
            String line = sql.replaceAll("\\s+", " ");
            try {
                stmt.execute(sql);
                success++;
            } catch (Exception e) {
                // A failed DROP counts as ignored, not as an error. Other failures are logged with
                // the data source id.
                if (sql.toLowerCase().startsWith("drop")) {
                    ignore++;
                } else {
                    error++;
                    logger.error("[" + ds.getId() + "][" + line + "] " + e.getMessage(), e);
                }
            }
        }
        }
    }

}
