/*
 * Typed accessors over an EntityModel record for one file system entry of a cluster node, reading
 * and writing values under fixed "F"-prefixed keys through the inherited getString, getDouble and
 * put. It can be built empty or from a Record, ResultSet or JSONObject, each handed straight to
 * the superclass. Type, format type, update time and node id have setters only. The refresh
 * service fills the entries and the chart code reads them back.
 */
package com.melrivex.quicksilver.monitor.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class ClusterNodeFileSystemModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public ClusterNodeFileSystemModel() {
        super();
    }

    public ClusterNodeFileSystemModel(Record r) {
        super(r);
    }

    public ClusterNodeFileSystemModel(ResultSet rs) {
        super(rs);
    }

    public ClusterNodeFileSystemModel(JSONObject json) {
        super(json);
    }

    public String getName() {
        return getString("FName");
    }

    public String getDirName() {
        return getString("FDirName");
    }

    public double getSpaceTotal() {
        return getDouble("FSpaceTotal");
    }

    /**
     * The unit is whatever the caller passes; the refresh service passes the Sigar value divided
     * by 1024 twice, so 2097152 is stored as 2.0.
     */
    public void setSpaceTotal(double amount) {
        put("FSpaceTotal", amount);
    }

    public double getSpaceUsed() {
        return getDouble("FSpaceUsed");
    }

    public void setSpaceUsed(double amount) {
        put("FSpaceUsed", amount);
    }

    public double getSpaceAvailable() {
        return getDouble("FSpaceAvailable");
    }

    public void setSpaceAvailable(double amount) {
        put("FSpaceAvailable", amount);
    }

    public void setUpdateTime(Date updateTime) {
        put("FUpdateTime", updateTime);
    }

    /**
     * The node id is stored under FClusterNodeId, which ties this entry to its node.
     */
    public void setClusterNodeId(UUID nodeId) {
        put("FClusterNodeId", nodeId);
    }

    public void setName(String name) {
        put("FName", name);
    }

    public void setDirName(String dirName) {
        put("FDirName", dirName);
    }

    public void setType(String type) {
        put("FType", type);
    }

    public void setFormatType(String formatType) {
        put("FFormatType", formatType);
    }
}
