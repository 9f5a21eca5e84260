/*
 * Exposes cache and execution-timing statistics as JSON lists and as Excel export models, and
 * offers cache clearing and a cache size tree. Cache rows come from CacheStatistics sorted by
 * visits descending. Performance rows come from ExecutionMonitor for one execution type and are
 * turned into Records. The JSON and Excel paths share these record helpers. The JSON cache list
 * adds a sum row, and the JSON performance list is also sorted by average time, while the Excel
 * models get neither.
 */
package com.melrivex.quicksilver.monitor.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.CacheSizeNode;
import com.melrivex.common.advanced.cache.CacheStatistics;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.model.ExcelExportModel;
import com.melrivex.quicksilver.monitor.service.MonitorService;
import com.melrivex.quicksilver.monitor.tool.ExecutionMonitor;
import com.melrivex.quicksilver.monitor.tool.ExecutionStatistics;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to provide monitor information.
 */
public class MonitorServiceImpl extends BaseServiceImpl implements MonitorService {
    @Override
    public void clearCache(ServiceContext sc) {
        // The only method here that checks a privilege.
        Privilege.checkGlobalPrivilege(sc, QsPrivilege.CACHE_MANAGE);
        CacheHome.clear();
    }

    @Override
    public JSONArray getCacheListDataJson(ServiceContext sc) {
        // Totals across all regions feed the sum row appended after the per-region rows.
        long totalVisit = 0;
        long totalHit = 0;

        JSONArray json = new JSONArray();
        for (Record r : getCacheRecords()) {
            long visit = r.getLong("visit");
            long hit = r.getLong("hit");

            JSONObject item = new JSONObject();
            JsonUtil.put(item, "region", r.getString("region"));
            JsonUtil.put(item, "visit", visit);
            JsonUtil.put(item, "hit", hit);
            JsonUtil.put(item, "rate", r.getDouble("rate"));
            json.put(item);

            totalVisit += visit;
            totalHit += hit;
        }

        JSONObject item = new JSONObject();
        JsonUtil.put(item, "region", TextResourceHome.getText("Public.Sum"));
        JsonUtil.put(item, "visit", totalVisit);
        JsonUtil.put(item, "hit", totalHit);
        // The rate is recomputed from the totals rather than averaged, e.g. 100 visits/80 hits and
        // 900 visits/90 hits give 17.0, not 45. Zero visits yields 0 instead of a division by
        // zero.
        JsonUtil.put(item, "rate", totalVisit == 0 ? 0 : 100. * totalHit / totalVisit);
        json.put(item);

        return json;
    }

    @Override
    public JSONArray getPerformanceListDataJson(ServiceContext sc, String type) {
        JSONArray json = new JSONArray();
        List<Record> list = getPerformanceRecords(type);
        // Slowest average first; every record must hold a non-null, mutually comparable avgMillis
        // value.
        Collections.sort(list, new PerformanceStatisticsComparator("avgMillis"));
        for (Record r : list) {
            json.put(r.toJsonObject());
        }

        return json;
    }

    private List<Record> getCacheRecords() {
        // The list returned here is sorted in place.
        List<Record> list = CacheStatistics.getData();

        Collections.sort(list, new Comparator<Record>() {
            @Override
            public int compare(Record r1, Record r2) {
                // Negation turns the ascending visit order into descending.
                return -Long.valueOf(r1.getLong("visit")).compareTo(r2.getLong("visit"));
            }
        });

        return list;
    }

    private List<Record> getPerformanceRecords(String type) {
        // The monitor keeps its statistics under the capitalized type names (ExecutionTypes), so
        // "dao" and "Dao" both list the DAO statistics.
        String key = type.isEmpty() ? type : Character.toUpperCase(type.charAt(0)) + type.substring(1);
        // An empty type is passed through unchanged.
        List<ExecutionStatistics> list = ExecutionMonitor.getStatistics(key);

        List<Record> records = new ArrayList<Record>(list.size());
        for (ExecutionStatistics statistics : list) {
            records.add(statistics.toRecord());
        }

        return records;
    }

    /**
     * Orders records descending by one named field, using that field's own Comparable ordering.
     */
    private static class PerformanceStatisticsComparator implements Comparator<Record> {
        private String field;

        public PerformanceStatisticsComparator(String field) {
            this.field = field;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int compare(Record a, Record b) {
            return -((Comparable) a.get(field)).compareTo(b.get(field));
        }
    }

    @Override
    public ExcelExportModel getCacheExcelExportModel(ServiceContext sc) {
        // Column definitions keyed by the record field names; the type sets the cell format, and
        // scale 1 shows one decimal place.
        FieldModel region = new FieldModel("region", TextResourceHome.getText("Qs.Cache.Region"));
        region.setType("InputBox-Text");
        region.setListWidth(150);

        FieldModel visit = new FieldModel("visit", TextResourceHome.getText("Qs.Cache.Visit"));
        visit.setType("InputBox-BigInt");

        FieldModel hit = new FieldModel("hit", TextResourceHome.getText("Qs.Cache.Hit"));
        hit.setType("InputBox-BigInt");

        FieldModel rate = new FieldModel("rate", TextResourceHome.getText("Qs.Cache.Rate"));
        rate.setType("InputBox-Double");
        rate.setScale(1);

        FieldModel[] fields = new FieldModel[] { region, visit, hit, rate, };
        // Unlike the JSON list, the export has no sum row.
        return new ExcelExportModel("Cache Statistics", fields, getCacheRecords());
    }

    @Override
    public ExcelExportModel[] getPerfrmanceExcelExportModels(ServiceContext sc) {
        FieldModel code = new FieldModel("code", TextResourceHome.getText("Qs.Performance.Code"));
        code.setType("InputBox-Text");
        code.setListWidth(260);

        FieldModel count = new FieldModel("count", TextResourceHome.getText("Qs.Performance.Count"));
        count.setType("InputBox-BigInt");

        FieldModel total = new FieldModel("totalMillis", TextResourceHome.getText("Qs.Performance.Total"));
        total.setType("InputBox-BigInt");

        FieldModel average = new FieldModel("avgMillis", TextResourceHome.getText("Qs.Performance.Average"));
        average.setType("InputBox-Double");
        average.setScale(1);

        FieldModel min = new FieldModel("minMillis", TextResourceHome.getText("Qs.Performance.Min"));
        min.setType("InputBox-BigInt");

        FieldModel max = new FieldModel("maxMillis", TextResourceHome.getText("Qs.Performance.Max"));
        max.setType("InputBox-BigInt");

        FieldModel[] fields = new FieldModel[] { code, count, total, average, min, max, };
        // Types are lower case; getPerformanceRecords capitalizes them for the monitor lookup, and
        // the second element titles each export.
        String[][] typeAndNames = new String[][] { { "action", "Action" }, { "service", "Service" },
                { "dao", "DAO" }, };

        ExcelExportModel[] models = new ExcelExportModel[3];
        for (int i = 0; i < typeAndNames.length; i++) {
            String[] pair = typeAndNames[i];
            // These rows keep the monitor's order and are not sorted by average.
            models[i] = new ExcelExportModel(pair[1], fields, getPerformanceRecords(pair[0]));
        }
        return models;
    }

    @Override
    public JSONArray getCacheTreeJson(ServiceContext sc) {
        JSONArray array = new JSONArray();
        CacheSizeNode root = CacheHome.getProvider().getSizeTree();
        // With no size tree the result is an empty array.
        if (root != null) {
            fillCacheTreeJson(array, root);
        }
        return array;
    }

    /**
     * Depth-first: each node becomes {text: "name(size)"}, e.g. "users(12)", and gets a children
     * array only when it has children.
     */
    private void fillCacheTreeJson(JSONArray array, CacheSizeNode node) {
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "text", node.getName() + "(" + node.getSize() + ")");
        array.put(item);
        if (!(node.getChildren().isEmpty())) {
            JSONArray subItems = new JSONArray();
            for (CacheSizeNode child : node.getChildren()) {
                fillCacheTreeJson(subItems, child);
            }
            JsonUtil.put(item, "children", subItems);
        }

    }
}
