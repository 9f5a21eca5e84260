/*
 * Bundles the inputs and shared state for running SQL scripts: the script and extension
 * directories, the data sources addressable by id, one default JDBC connection, an error counter,
 * and two callbacks, one deciding which statements may be skipped and one routing progress text to
 * the caller's UI. One constructor fills it from a package context with every configured data
 * source. The other, for data source initialisation, holds a single data source and reads scripts
 * from the home directory's init folder. Replacing the default connection closes the previous one,
 * so the context owns whichever connection it currently holds.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.tool.common.util.ConfigUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsInitContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.thread.DsInitRunner;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class SqlExecutionContext {
    private File sqlDirectory;
    private File extensionDirectory;
    private Map<String, DataSourceItem> dataSourceMap;
    private Connection defaultConnection;
    private SqlIgnorableCallback sqlIgnorableCallback;
    private MessageCallback messageCallback;
    /**
     * Starts at zero; it is raised one at a time through incErrorCount and overwritten by
     * setErrorCount, for example to reset it to zero.
     */
    private int errorCount;

    public SqlExecutionContext(PackContext pc) {
        sqlDirectory = pc.getPackageFile("home/tool/sql");
        extensionDirectory = new File(pc.getExtensionDirectory());

        dataSourceMap = new HashMap<>();
        Map<String, String> args = new HashMap<>();
        args.put("root", pc.getInstallPath());

        // Keyed by id; if two configured items share an id, the later one replaces the earlier in
        // the map.
        for (DataSourceItem ds : pc.getDsConfig().getItems()) {
            dataSourceMap.put(ds.getId(), ds);
        }

        // Upgrade runs get no callback, so nothing is ignorable; other package runs treat a
        // statement as ignorable when its lowercased text begins with drop, e.g. "DROP TABLE t"
        // matches while " drop" with a leading space does not.
        sqlIgnorableCallback = (pc instanceof UpgradeContext)? null : new SqlIgnorableCallback() {
            @Override
            public boolean isSqlIgnorable(String sql) {
                return (sql.toLowerCase().startsWith("drop"));
            }
        };

        messageCallback = new MessageCallback() {
            @Override
            public void showMessage(String message) {
                pc.showMessage(message);
            }
        };
    }

    /**
     * Leaves the ignorable callback null, so isSqlIgnorable is always false here, and
     * getDataSource accepts only the id of the one data source passed in.
     */
    public SqlExecutionContext(DsInitRunner runner, DsInitContext context, DataSourceItem ds) {
        String homeDir = context.getHomeDirectory();
        sqlDirectory = new File(homeDir, "tool/sql/_init");
        extensionDirectory = new File(ConfigUtil.getExtensionDirectory(homeDir));

        Map<String, String> args = new HashMap<>();
        args.put("root", homeDir);

        dataSourceMap = new HashMap<>();
        dataSourceMap.put(ds.getId(), ds);

        messageCallback = new MessageCallback() {
            @Override
            public void showMessage(String message) {
                runner.showMessage(message);
            }
        };
    }

    public File getSqlDirectory() {
        return sqlDirectory;
    }

    public void setSqlDirectory(File sqlDirectory) {
        this.sqlDirectory = sqlDirectory;
    }

    public File getExtensionDirectory() {
        return extensionDirectory;
    }

    public void setExtensionDirectory(File extensionDirectory) {
        this.extensionDirectory = extensionDirectory;
    }

    /**
     * Never returns null: an id absent from the map raises PlainSystemException naming that id.
     */
    public DataSourceItem getDataSource(String dataSourceId) {
        DataSourceItem ds = dataSourceMap.get(dataSourceId);

        if (ds == null) {
            throw new PlainSystemException("invalid datasource id: " + dataSourceId);
        }

        return ds;
    }

    public Connection getDefaultConnection() {
        return defaultConnection;
    }

    /**
     * Passing the same instance does nothing; passing a different one, including null, first
     * closes the current connection, so callers must not reuse a connection after replacing it.
     * Setting null closes and drops the held connection.
     */
    public void setDefaultConnection(Connection defaultConnection) {
        if (this.defaultConnection != defaultConnection) {
            if (this.defaultConnection != null) {
                Closer.close(this.defaultConnection);
            }
            this.defaultConnection = defaultConnection;
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void incErrorCount() {
        errorCount ++;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public SqlIgnorableCallback getSqlIgnorableCallback() {
        return sqlIgnorableCallback;
    }

    public void setSqlIgnorableCallback(SqlIgnorableCallback sqlIgnorableCallback) {
        this.sqlIgnorableCallback = sqlIgnorableCallback;
    }

    /**
     * Returns false when no callback is set; otherwise returns the callback's verdict.
     */
    public boolean isSqlIgnorable(String sql) {
        if (sqlIgnorableCallback != null) {
            if (sqlIgnorableCallback.isSqlIgnorable(sql)) {
                return true;
            }
        }
        return false;
    }

    public MessageCallback getMessageCallback() {
        return messageCallback;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    /**
     * Requires a non-null message callback; both constructors set one, but after
     * setMessageCallback(null) this throws NullPointerException.
     */
    public void showMessage(String message) {
        messageCallback.showMessage(message);
    }

    public interface MessageCallback {
        void showMessage(String message);
    }

    public interface SqlIgnorableCallback {
        boolean isSqlIgnorable(String sql);
    }
}
