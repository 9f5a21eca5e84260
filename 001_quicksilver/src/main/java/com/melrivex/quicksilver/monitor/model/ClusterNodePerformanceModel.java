/*
 * Typed accessors over an EntityModel record for one performance sample of a cluster node. Each
 * one reads or writes a fixed "F"-prefixed key through the inherited getters and put. The CPU and
 * memory values have getters only. The database counters come in count and time pairs, which the
 * chart code combines into rates and average response times.
 */
package com.melrivex.quicksilver.monitor.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class ClusterNodePerformanceModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public ClusterNodePerformanceModel() {
        super();
    }

    public ClusterNodePerformanceModel(Record r) {
        super(r);
    }

    public ClusterNodePerformanceModel(ResultSet rs) {
        super(rs);
    }

    public ClusterNodePerformanceModel(JSONObject json) {
        super(json);
    }

    public void setClusterNodeId(UUID nodeId) {
        put("FClusterNodeId", nodeId);
    }

    public void setTime(Date time) {
        put("FTime", time);
    }

    public double getCpuUsed() {
        return getDouble("FCpuUsed");
    }

    public int getMemoryTotal() {
        return getInt("FMemoryTotal");
    }

    public int getMemoryUsed() {
        return getInt("FMemoryUsed");
    }

    public int getJvmMemoryUsed() {
        return getInt("FJvmMemoryUsed");
    }

    /**
     * The chart code divides each time by its matching count to get an average per operation, and
     * returns 0 when the count is 0.
     */
    public long getDbReadCount() {
        return getLong("FDbReadCount");
    }

    public void setDbReadCount(long count) {
        put("FDbReadCount", count);
    }

    public long getDbReadTime() {
        return getLong("FDbReadTime");
    }

    public void setDbReadTime(long time) {
        put("FDbReadTime", time);
    }

    public long getDbWriteCount() {
        return getLong("FDbWriteCount");
    }

    public void setDbWriteCount(long count) {
        put("FDbWriteCount", count);
    }

    public long getDbWriteTime() {
        return getLong("FDbWriteTime");
    }

    public void setDbWriteTime(long time) {
        put("FDbWriteTime", time);
    }
}
