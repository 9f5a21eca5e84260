/*
 * Builds chart JSON for one node from the performance samples the DAO returns through
 * getLatestItems. For each sample it emits CPU and memory use, read and write rates, and average
 * read and write response times. It tracks the largest memory total seen across the samples. The
 * items are reversed before output and wrapped in an object with that maximum memory total.
 */
package com.melrivex.quicksilver.monitor.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;
import com.melrivex.quicksilver.monitor.service.ClusterNodePerformanceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ClusterNodePerformanceServiceImpl extends EntityServiceImpl<ClusterNodePerformanceModel>
        implements ClusterNodePerformanceService {

    public ClusterNodePerformanceServiceImpl() {
        super(ClusterNodePerformanceHome.UNIT_ID, ClusterNodePerformanceModel.class);
    }

    @Override
    public JSONObject getChartJson(ServiceContext sc, UUID nodeId) {
        DaoContext dc = sc.getDaoContext();
        // This holds the maximum memory total over all samples. With no samples it stays 0 and the
        // items list is empty.
        double memoryTotal = 0;
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (ClusterNodePerformanceModel pfm : ClusterNodePerformanceHome.getDao().getLatestItems(dc, nodeId)) {
            JSONObject item = new JSONObject();
            if (memoryTotal < pfm.getMemoryTotal())
                memoryTotal = pfm.getMemoryTotal();
            // The counts are held as doubles so that the divisions below are floating point, not
            // integer.
            double r = pfm.getDbReadCount();
            double w = pfm.getDbWriteCount();
            JsonUtil.put(item, "cpuUsed", pfm.getCpuUsed());
            JsonUtil.put(item, "memoryUsed", pfm.getMemoryUsed());
            JsonUtil.put(item, "jvmMemoryUsed", pfm.getJvmMemoryUsed());
            // The rate is the count divided by 60.0, so 300 reads give a dbReadFrequency of 5.0.
            JsonUtil.put(item, "dbReadFrequency", r / 60.0);
            JsonUtil.put(item, "dbWriteFrequency", w / 60.0);
            // The response time is the total time divided by the count, so 1200 over 300 reads
            // gives 4.0. A zero count gives 0 instead of dividing by zero.
            JsonUtil.put(item, "dbReadResponseTime", r == 0 ? 0 : pfm.getDbReadTime() / r);
            JsonUtil.put(item, "dbWriteResponseTime", w == 0 ? 0 : pfm.getDbWriteTime() / w);
            items.add(item);
        }
        // Reversing puts the items in the opposite order to the one the DAO returned them in.
        Collections.reverse(items);
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "memoryTotal", memoryTotal);
        JsonUtil.put(json, "items", items);
        return json;
    }

}
