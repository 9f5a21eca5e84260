/*
 * Checks whether a data source can be reached by loading its JDBC driver class and opening one
 * connection with its URL, user and password. The outcome is reported through the runner's finish
 * calls: a success message when the connection opens, or a failure message with the exception text
 * appended. The connection is closed whether or not the test succeeds.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.thread;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.tool.common.thread.ToolRunner;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsTestContext;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The runner to test the database.
 * 
 * 
 */
public class DsTestRunner extends ToolRunner {
    /**
     * Holds the URL, driver, user and password to test; it is set once by the constructor.
     */
    private DataSourceItem ds;

    /**
     * Constructs the runner to test the database.
     * 
     * @param context
     *            The db:test subcommand options.
     * @param ds
     *            The data source object.
     */
    public DsTestRunner(DsTestContext context, DataSourceItem ds) {
        super(context);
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
            prepare("DsTest");
            showMessage(I18nUtil.format("Ets.I18n.DsConfig.TryConnecting", ds.getUrl()));
            // Loading the driver class first means a missing driver jar fails here with
            // ClassNotFoundException, which the catch below reports like any other failure.
            Class.forName(ds.getDriver());
            cn = DriverManager.getConnection(ds.getUrl(), ds.getUser(), ds.getPassword());
            // Reaching this line means the connection opened; nothing is executed on it.
            finish(I18nUtil.getText("Ets.I18n.DsConfig.ConnectSuccess"));
        } catch (Throwable e) {
            String message = I18nUtil.getText("Ets.I18n.DsConfig.ConnectFailed") + e.getMessage();
            LogUtil.error(message, e);
            finish(message, true);
        } finally {
            // cn is still null here when the driver load or the connection attempt threw.
            Closer.close(cn);
        }
    }

}
