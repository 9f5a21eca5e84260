/*
 * Static helpers that report scripts call to resolve translated content: expanding unit
 * placeholders in SQL into i18n views, reading field titles and reading text resources. Each
 * public entry point first gets the context bound to the current thread through ReportUtil, which
 * throws when none is bound. On any failure it logs through ReportLogUtil with the report context
 * and rethrows as a runtime exception. The overloads without a report context pass null, so their
 * log lines carry only the generic prefix.
 */
package com.melrivex.quicksilver.report.util;

import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.text.TextIterator;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class ReportI18nUtil {

    private static final Logger logger = LoggerFactory.getLogger(ReportI18nUtil.class);

    @Deprecated
    public static String replaceSql(String sql) {
        return replaceSql(null, sql);
    }

    @Deprecated
    public static String replaceSql(Object reportContext, String sql) {
        try {
            ServiceContext sc = ReportUtil.getThreadServiceContext();
            return replaceI18nSql(sc, sql);
        } catch (Throwable e) {
            ReportLogUtil.error(reportContext, "Failed to replace I18N SQL", e);
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

    /**
     * Walks the SQL capture by capture, appending the text before each capture and then a
     * replacement. A capture whose inner text is a known SQL unit code becomes that unit's i18n
     * view, and any other capture is copied back unchanged. For example, if orders is a SQL unit
     * code, "select * from #{orders}" becomes "select * from " followed by the view text of unit
     * orders.
     */
    private static String replaceI18nSql(ServiceContext sc, String sql) {
        DaoContext dc = sc.getDaoContext();
        // All SQL unit codes are fetched once per call, so each capture costs only a set lookup.
        Set<String> sqlUnitCodes = UnitHome.getDao().getAllSqlUnitCodes(dc);
        TextIterator iterator = new TextIterator(sql).addCapture("#{", "}")
                .addRemove("/*", "*/").addRemove("--", "\n", null)
                .addRetain(new TextIterator.Matcher("'", "'").addEscape("''", 0));
        StringBuilder sb = new StringBuilder();
        while (iterator.find()) {
            sb.append(iterator.getBuffer());
            String unitCode = iterator.getMatchInner();
            if (sqlUnitCodes.contains(unitCode)) {
                logger.warn("Please use #{qs.unit.i18nView('{}')} insteadof #{{}}", unitCode, unitCode);
                UUID unitId = UnitHome.getDao().getItem(dc, unitCode).getId();
                String view = UnitHome.getDao().getI18nView(dc, unitId);
                sb.append(view);
            } else {
                sb.append(iterator.getMatchOuter());
            }
        }
        // Appends the text after the last capture, which would otherwise be dropped.
        sb.append(iterator.getBuffer());
        return sb.toString();
    }

    @Deprecated
    public static String getFieldTitle(String unitCode, String fieldName) {
        return getFieldTitle(null, unitCode, fieldName);
    }

    public static String getFieldTitle(Object reportContext, String unitCode, String fieldName) {
        try {
            DaoContext dc = ReportUtil.getThreadDaoContext();
            UUID unitId = UnitHome.getDao().getItem(dc, unitCode).getId();
            FieldModel field = FieldHome.getDao().getItem(dc, unitId, fieldName);
            // A unit code or field name that resolves to nothing fails here and is logged and
            // rethrown by the catch below.
            return field.getTitle();
        } catch (Throwable e) {
            ReportLogUtil.error(reportContext, "failed to get field title", e);
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

    @Deprecated
    public static String getTextResource(String code) {
        return getTextResource(null, code);
    }

    public static String getTextResource(Object reportContext, String code) {
        try {
            // Called only for its check, so a missing DaoContext on the thread fails before any
            // text is read.
            ReportUtil.getThreadDaoContext();
            return TextResourceHome.getText(code);
        } catch (Throwable e) {
            ReportLogUtil.error(reportContext, "failed to get text resource", e);
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

}
