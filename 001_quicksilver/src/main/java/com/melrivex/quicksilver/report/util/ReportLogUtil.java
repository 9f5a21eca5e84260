/*
 * Logs report-engine messages through one SLF4J logger, prefixing each with "[BIRT]" and, when a
 * report context is given, the report name read from it by reflection. Each method tests the level
 * first, so the reflective prefix work is skipped when that level is off. One error overload
 * unpacks Rhino script error objects into name, message, script file and line number.
 */
package com.melrivex.quicksilver.report.util;

import com.melrivex.common.basic.util.ReflectUtil;

import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportLogUtil {

    private static final Logger logger = LoggerFactory.getLogger(ReportLogUtil.class);

    public static void debug(Object reportContext, String message, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(prefixMessage(reportContext, message), args);
        }
    }

    public static void info(Object reportContext, String message, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(prefixMessage(reportContext, message), args);
        }
    }

    public static void warn(Object reportContext, String message, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(prefixMessage(reportContext, message), args);
        }
    }

    public static void error(Object reportContext, String message, Object... args) {
        if (logger.isErrorEnabled()) {
            logger.error(prefixMessage(reportContext, message), args);
        }
    }

    /**
     * For a ScriptableObject error, logs its name, message, fileName and lineNumber properties.
     * Any other object, or a failure while reading those properties, falls through to logging the
     * object itself with "{}".
     */
    public static void error(Object reportContext, Object error) {
        if (!logger.isErrorEnabled()) {
            return;
        }
        try {
            if (error instanceof ScriptableObject) {
                ScriptableObject s = (ScriptableObject) error;
                String name = (String) ScriptableObject.getProperty(s, "name");
                String message = (String) ScriptableObject.getProperty(s, "message");
                String fileName = (String) ScriptableObject.getProperty(s, "fileName");
                int lineNumber = (int) ScriptableObject.getProperty(s, "lineNumber");
                Object args[] = { name, message, fileName, lineNumber };
                logger.error(prefixMessage(reportContext, "{}:{}, script={}, lineNumber={}"), args);
                return;
            }
        } catch (Throwable e) {
            logger.error("[BIRT] failed to get report error details.", e);
            // 错误处理不再继续报错
        }
        logger.error(prefixMessage(reportContext, "{}"), error);
    }

    /**
     * Passes the Throwable as its own argument, so SLF4J logs its stack trace after the message.
     */
    static void error(Object reportContext, String message, Throwable e) {
        if (logger.isErrorEnabled()) {
            logger.error(prefixMessage(reportContext, message), e);
        }
    }

    private static String prefixMessage(Object reportContext, String message) {
        if (reportContext == null) {
            return "[BIRT] " + message;
        } else {
            // Reads the name through getReportRunnable().getReportName() by reflection, so this
            // class needs no compile-time link to the engine's context types.
            Object reportRunnable = ReflectUtil.invoke(reportContext, "getReportRunnable");
            String reportPath = (String) ReflectUtil.invoke(reportRunnable, "getReportName");
            // The greedy pattern strips everything through the last "working/" or "working\", so
            // "/data/working/sales/a.rptdesign" gives "sales/a.rptdesign". A path without that
            // segment is kept whole.
            String reportName = reportPath.replaceAll(".*\\bworking[\\\\/]", "");
            return "[BIRT][" + reportName + "] " + message;
        }
    }

}
