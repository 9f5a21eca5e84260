/*
 * Typed accessors over an EntityModel record describing one cluster node: CPU, JVM and system
 * memory, status, and address details. Each getter and setter reads or writes one fixed
 * "F"-prefixed key through the inherited getString, getInt, getDouble or put. The four
 * constructors pass an empty record, a Record, a ResultSet or a JSONObject unchanged to the
 * superclass. Free-memory fields have setters only. Address, port and context path have getters
 * only, and the port is kept as a String.
 */
package com.melrivex.quicksilver.monitor.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;

import org.json.JSONObject;

public class ClusterNodeModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public ClusterNodeModel() {
        super();
    }

    public ClusterNodeModel(Record r) {
        super(r);
    }

    public ClusterNodeModel(ResultSet rs) {
        super(rs);
    }

    public ClusterNodeModel(JSONObject json) {
        super(json);
    }

    public double getCpuUsed() {
        return getDouble("FCpuUsed");
    }

    public void setCpuUsed(double cpuUsed) {
        // NaN is replaced by 0 before storing, so setCpuUsed(Double.NaN) stores 0 and a NaN never
        // reaches the record.
        put("FCpuUsed", Double.isNaN(cpuUsed) ? 0 : cpuUsed);
    }

    public int getJvmMemoryTotal() {
        return getInt("FJvmMemoryTotal");
    }

    public void setJvmMemoryTotal(int amount) {
        put("FJvmMemoryTotal", amount);
    }

    public int getJvmMemoryUsed() {
        return getInt("FJvmMemoryUsed");
    }

    public void setJvmMemoryUsed(int amount) {
        put("FJvmMemoryUsed", amount);
    }

    public void setJvmMemoryFree(int amount) {
        put("FJvmMemoryFree", amount);
    }

    public int getMemoryTotal() {
        return getInt("FMemoryTotal");
    }

    public void setMemoryTotal(int amount) {
        put("FMemoryTotal", amount);
    }

    public int getMemoryUsed() {
        return getInt("FMemoryUsed");
    }

    public void setMemoryUsed(int amount) {
        put("FMemoryUsed", amount);
    }

    public void setMemoryFree(int amount) {
        put("FMemoryFree", amount);
    }

    public String getName() {
        return getString("FName");
    }

    public void setUpdateTime(Date updateTime) {
        put("FUpdateTime", updateTime);
    }

    public String getStatus() {
        return getString("FStatus");
    }

    public void setStatus(String status) {
        put("FStatus", status);
    }

    /**
     * This is an exact, case-sensitive match against "OK". A null status, or "ok", gives false,
     * and so does any other value.
     */
    public boolean isActive() {
        return "OK".equals(getString("FStatus"));
    }

    public String getIpAddress() {
        return getString("FIpAddress");
    }

    public String getHttpPort() {
        return getString("FHttpPort");
    }

    public String getContextPath() {
        return getString("FContextPath");
    }

}
