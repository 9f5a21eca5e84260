/*
 * Links the report engine to the application's data sources and thread-bound contexts. A
 * DataSourceConfig stored once by setDataSourceConfig is kept in a static field and used to fill a
 * report data source's connection properties by reflection. The thread-context getters throw
 * unless a DaoContext or ServiceContext is bound to the current thread, and the SQL placeholder
 * replacement and i18n lookups rely on them. Failures are logged with the report context and
 * rethrown as runtime exceptions.
 */
package com.melrivex.quicksilver.report.util;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.advanced.db.driver.Driver;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class ReportUtil {

    private static final Logger logger = LoggerFactory.getLogger(ReportUtil.class);

    /**
     * Shared by every report; initializeDataSource throws until setDataSourceConfig has stored a
     * value here.
     */
    private static DataSourceConfig config;

    public static void setDataSourceConfig(DataSourceConfig config) {
        ReportUtil.config = config;
    }

    @SuppressWarnings({ "unused" })
    public static void initializeDataSource(Object reportContext, Object ds, boolean translateSql) {
        try {
            if (config == null) {
                throw new PlainSystemException("DataSourceConfig is not initialized");
            }
            // The report data source's name is the id of its entry in the configuration.
            String id = (String) ReflectUtil.invoke(ds, "getName");
            DataSourceItem item = config.getItem(id);
            Method method = ReflectUtil.getMethod(ds.getClass(), "setExtensionProperty", String.class, String.class);
            String urlPrefix = translateSql ? "jdbc:wrapjsql" : "jdbc:wrapraw";
            // Points the data source at the application's own Driver class, which receives the
            // wrapped URL set below.
            ReflectUtil.invoke(method, ds, "odaDriverClass", Driver.class.getName());
            ReflectUtil.invoke(method, ds, "odaURL", urlPrefix + item.getUrl().substring(4));
            ReflectUtil.invoke(method, ds, "odaUser", item.getUser());
            ReflectUtil.invoke(method, ds, "odaPassword", item.getPassword());
            logger.debug("[BIRT] Datasource properties set.");
        } catch (Throwable e) {
            ReportLogUtil.error(reportContext, "Failed to set datasource properties", e);
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

    public static String replaceSql(Object reportContext, String sql) {
        try {
            PlaceHolderContext phc = new PlaceHolderContext(getThreadServiceContext());
            return PlaceHolderUtil.replaceForSql(sql, phc, false);
        } catch (Throwable e) {
            ReportLogUtil.error(reportContext, "failed to replace i18n sql", e);
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

    /**
     * Package-private, so other classes in this package can get the DaoContext while outside
     * callers use getThreadServiceContext.
     */
    static DaoContext getThreadDaoContext() {
        DaoContext dc = DaoContext.getThreadInstance();
        if (dc == null) {
            throw new RuntimeException("the thread instance of DaoContext not set");
        }
        return dc;
    }

    public static ServiceContext getThreadServiceContext() {
        ServiceContext sc = ServiceContext.getThreadInstance();
        if (sc == null) {
            throw new RuntimeException("the thread instance of ServiceContext not set");
        }
        return sc;
    }

}
