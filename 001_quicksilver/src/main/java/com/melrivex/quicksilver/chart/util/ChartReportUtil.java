/*
 * Turns chart or report parameter definitions into concrete parameter values. Both lookups pick
 * the chart parameter DAO when unitId equals ChartHome.UNIT_ID and the report parameter DAO
 * otherwise, then walk the definition records through ChartParameterModel. Each value is cast by
 * the FieldType cast type derived from its definition's type. Defaults go through placeholder
 * replacement with one PlaceHolderContext, created lazily and reused for the rest of the loop.
 * getParameterRecord prefers values supplied in JSON, while getDefaultParameterJson returns only
 * the resolved defaults.
 */
package com.melrivex.quicksilver.chart.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ChartReportUtil {
    public ChartReportUtil() {
    }

    /**
     * unitId must be non-null. A null json means no supplied values, so every parameter falls back
     * to its default.
     */
    public static Record getParameterRecord(ServiceContext sc, UUID unitId, UUID entityId, JSONObject json) {
        DaoContext dc = sc.getDaoContext();
        Object def;
        if (unitId.equals(ChartHome.UNIT_ID)) {
            def = ChartParameterHome.getDao().getItems(dc, entityId);
        } else {
            def = ReportParameterHome.getDao().getItems(dc, entityId);
        }

        Record record = new Record();
        PlaceHolderContext context = null;
        Iterator it = ((List)def).iterator();

        // Returns once every definition has been visited.
        while(true) {
            while(it.hasNext()) {
                Record parameter = (Record)it.next();
                ChartParameterModel cm = new ChartParameterModel(parameter);
                String type = cm.getType();
                int castType = FieldType.toCastType(type);
                String key = cm.getCode();
                // A key present in json wins even when its value is empty. The default is
                // consulted only when the key is absent.
                if (json != null && json.has(key)) {
                    record.put(key, Cast.to(castType, JsonUtil.opt(json, key)));
                    // MultiCheckComboBox values also get a quoted list under key + ".values", with
                    // each single quote doubled: "a,b'c" becomes "'a', 'b''c'".
                    if ("MultiCheckComboBox".equals(type)) {
                        String s = json.optString(key);
                        if (!StringUtil.isEmpty(s)) {
                            String[] values = StringUtil.split(s, ",");
                            StringBuilder sb = new StringBuilder();
                            String[] valueArray = values;
                            int count = values.length;

                            for(int i = 0; i < count; ++i) {
                                String value = valueArray[i];
                                sb.append("'").append(value.replace("'", "''")).append("', ");
                            }

                            // Drops the trailing ", " left after the last value.
                            sb.delete(sb.length() - 2, sb.length());
                            record.put(key + ".values", sb.toString());
                        }
                    }
                } else {
                    String defaultValue = cm.getDefaultValue();
                    if (!StringUtil.isEmpty(defaultValue)) {
                        // Built only when a default is first needed, then shared across the
                        // remaining parameters.
                        if (context == null) {
                            context = new PlaceHolderContext(sc);
                        }

                        defaultValue = PlaceHolderUtil.replaceForText(defaultValue, context);
                        // A default that resolves to empty after replacement leaves the key out of
                        // the record entirely.
                        if (!StringUtil.isEmpty(defaultValue)) {
                            record.put(key, Cast.to(castType, defaultValue));
                        }
                    }
                }
            }

            return record;
        }
    }

    public static void checkParameterPrivilege(ServiceContext sc, List<? extends Record> def, Record data) {
    }

    /**
     * Mirrors the default branch of getParameterRecord but writes into JSON. A definition whose
     * default is empty, or resolves to empty, adds no key.
     */
    public static JSONObject getDefaultParameterJson(ServiceContext sc, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        Object parameterDefinitions;
        if (unitId.equals(ChartHome.UNIT_ID)) {
            parameterDefinitions = ChartParameterHome.getDao().getItems(dc, entityId);
        } else {
            parameterDefinitions = ReportParameterHome.getDao().getItems(dc, entityId);
        }

        JSONObject json = new JSONObject();
        PlaceHolderContext context = null;
        Iterator it = ((List)parameterDefinitions).iterator();

        while(true) {
            while(true) {
                String defaultValue;
                ChartParameterModel cpm;
                int castType;
                // Skips definitions without a default and returns the JSON once the iterator is
                // exhausted.
                do {
                    if (!it.hasNext()) {
                        return json;
                    }

                    Record item = (Record)it.next();
                    cpm = new ChartParameterModel(item);
                    defaultValue = cpm.getDefaultValue();
                } while(StringUtil.isEmpty(defaultValue));

                if (context == null) {
                    context = new PlaceHolderContext(sc);
                }

                defaultValue = PlaceHolderUtil.replaceForText(defaultValue, context);
                if (!StringUtil.isEmpty(defaultValue)) {
                    castType = FieldType.toCastType(cpm.getType());
                    JsonUtil.put(json, cpm.getCode(), Cast.to(castType, defaultValue));
                }
            }
        }
    }
}
