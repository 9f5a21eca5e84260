/*
 * Prepare step of the upgrade: after the common preparation it checks that the database can be
 * upgraded. checkDataSource loads the data source configuration, tests every related data source,
 * opens the default connection, reads the current SQL versions and compares them with the
 * versionDependencies settings, then collects each module's SQL file tree. Any failure there is
 * raised as a QuitException rather than counted in the returned errors.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.runner;

import com.melrivex.common.advanced.db.monitor.SqlListenerHome;
import com.melrivex.common.advanced.type.DummyExecutionListener;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.pack.common.model.ModuleModel;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackPrepareRunner;
import com.melrivex.quicksilver.toolset.pack.common.util.PackSqlUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.toolset.pack.common.util.VersionInfo;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.VersionDependencyModel;

import java.util.List;

public class UpgradePrepareRunner extends PackPrepareRunner {

    private UpgradeContext context;

    public UpgradePrepareRunner(UpgradeContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public int run() throws Exception {
        SqlListenerHome.setListener(new DummyExecutionListener());
        // The count comes only from super.run; checkDataSource reports problems by throwing.
        int errorCount = super.run();
        this.checkDataSource();
        return errorCount;
    }

    private void checkDataSource() throws Exception {
        this.context.showMessage(I18nUtil.getText("Ets.I18n.Sql.CheckingDataSource"));
        PackUtil.loadDsConfig(context);
        SqlExecutionContext sec = this.context.getSqlExecutionContext();
        // A failing connection test for any data source stops the run with its id and the cause's
        // message.
        for (String dsId : PackSqlUtil.getRelatedDataSourceIds(sec)) {
            try {
                PackSqlUtil.testConnection(sec, dsId);
            } catch (Throwable e) {
                throw new QuitException(I18nUtil.format("Ets.I18n.Sql.NotConnectable", dsId, e.getMessage()), e);
            }
        }
        // The connection named "default" becomes the default connection of sec before
        // processBackwardCompatibility and the version queries run.
        sec.setDefaultConnection(PackSqlUtil.createConnection(sec, "default"));

        VersionInfo versionInfo = null;
        try {
            PackSqlUtil.processBackwardCompatibility(sec);
            versionInfo = PackSqlUtil.getVersionInfo(sec);
            String currentSqlVersion = versionInfo.getCurrentVersion("main");
            if (StringUtil.isEmpty(currentSqlVersion)) {
                throw new QuitException("Current SQL version of main module is empty.");
            }
        } catch (QuitException e) {
            throw e;
        } catch (Throwable e) {
            throw new QuitException("Cannot detect SQL version.", e);
        }

        List<VersionDependencyModel> vdms = this.context.getVersionDependencies();
        if (!vdms.isEmpty()) {
            for (VersionDependencyModel dependency : vdms) {
                // A null version means the module is absent from the version info read from the
                // database, which stops the run.
                String sqlVersion = versionInfo.getCurrentVersion(dependency.getModule());
                if (sqlVersion == null) {
                    String message = "Module '" + dependency.getModule() + "' does not exist.";
                    message += " It is required in bin/config/settings.json.";
                    throw new QuitException(message);
                }
                String minSqlVersion = dependency.getMinSqlVersion();
                // The check is a plain string comparison and is skipped when minSqlVersion is
                // empty; e.g. minimum "2.1" against current "2.0" gives a positive compareTo and
                // stops the run.
                if (!StringUtil.isEmpty(minSqlVersion) && minSqlVersion.compareTo(sqlVersion) > 0) {
                    String message = "The SQL version of module '" + dependency.getModule() + "'";
                    message += " (" + sqlVersion + ") is less than required version";
                    message += " (" + minSqlVersion + ").";
                    message += " It is definded in bin/config/settings.json.";
                    throw new QuitException(message);
                }
            }
        }

        this.context.showMessage(I18nUtil.getText("Ets.I18n.Extract.CollectInformation"));
        for (ModuleModel module : this.context.getModules()) {
            PackSqlUtil.getSqlFileTree(sec, module.getName());
        }
    }

}
