/*
 * Samples the mounted file systems of the host with Sigar and stores them for a node, then serves
 * stored entries as chart JSON. The refresh method is throttled to at most one run per hour by a
 * static timestamp. On Linux it reads every file system, truncates its text fields through
 * FieldUtil, adds space figures when Sigar can report them, and passes the whole list to the DAO
 * in one setItems call. getChartJson reads back only the entries the DAO reports as having space
 * data, which leaves out mounts whose usage lookup failed.
 */
package com.melrivex.quicksilver.monitor.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SystemUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.ClusterNodeFileSystemHome;
import com.melrivex.quicksilver.monitor.model.ClusterNodeFileSystemModel;
import com.melrivex.quicksilver.monitor.service.ClusterNodeFileSystemService;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Sigar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterNodeFileSystemServiceImpl extends EntityServiceImpl<ClusterNodeFileSystemModel>
        implements ClusterNodeFileSystemService {
    private static final Logger logger = LoggerFactory.getLogger(ClusterNodeFileSystemServiceImpl.class);
    /**
     * The interval is one hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private static final long REFRESH_INTERVAL = 1000 * 60 * 60;

    /**
     * The field is static, so one throttle is shared by every instance and every nodeId in this
     * JVM. It starts at 0, so the first call always goes ahead.
     */
    private static long lastRefreshTime = 0;

    public ClusterNodeFileSystemServiceImpl() {
        super(ClusterNodeFileSystemHome.UNIT_ID, ClusterNodeFileSystemModel.class);
    }

    @Override
    @Transaction(propagation = 4)
    public void refresh(ServiceContext sc, UUID nodeId) {
        Date now = new Date();
        // For example, a refresh at 10:00 followed by a call at 10:30 gives a difference of
        // 1,800,000, which is less than 3,600,000, so the call returns without work.
        if (now.getTime() - lastRefreshTime < REFRESH_INTERVAL)
            return;
        // The stamp is set before any work is done, so a refresh that fails, or a run on a
        // non-Linux host, still blocks further attempts for an hour.
        lastRefreshTime = now.getTime();
        if (SystemUtil.isLinux()) {
            Sigar sigar = null;
            try {
                sigar = new Sigar();
                List<ClusterNodeFileSystemModel> items = new ArrayList<ClusterNodeFileSystemModel>();
                UUID fsUnitId = ClusterNodeFileSystemHome.UNIT_ID;
                for (FileSystem fs : sigar.getFileSystemList()) {
                    ClusterNodeFileSystemModel item = new ClusterNodeFileSystemModel();
                    item.setUpdateTime(now);
                    // Each Sigar string goes through FieldUtil.trunc with this unit's id and the
                    // target field key before it is stored.
                    item.setName(FieldUtil.trunc(fsUnitId, "FName", fs.getDevName()));
                    item.setDirName(FieldUtil.trunc(fsUnitId, "FDirName", fs.getDirName()));
                    item.setType(FieldUtil.trunc(fsUnitId, "FType", fs.getTypeName()));
                    item.setFormatType(FieldUtil.trunc(fsUnitId, "FFormatType", fs.getSysTypeName()));
                    try {
                        FileSystemUsage usage = sigar.getFileSystemUsage(fs.getDirName());
                        // Each space value is divided by 1024 twice. Total, used and available are
                        // set together, or none of them is set if the usage call throws.
                        item.setSpaceTotal(usage.getTotal() / 1024.0 / 1024.);
                        item.setSpaceUsed(usage.getUsed() / 1024.0 / 1024.);
                        item.setSpaceAvailable(usage.getAvail() / 1024.0 / 1024.);
                    } catch (Throwable e) {
                        // usage is unavailable for some mounts; keep the item without space data
                    }
                    // An entry is added even when its space data is missing, so the DAO still
                    // receives it. getChartJson leaves such entries out later.
                    items.add(item);
                }
                DaoContext dc = sc.getDaoContext();
                // The list is written for the given nodeId inside the method's @Transaction, after
                // every file system has been read.
                ClusterNodeFileSystemHome.getDao().setItems(dc, nodeId, items);
            } catch (Throwable e) {
                // Any Throwable is logged here and not rethrown, so the caller returns normally
                // even when nothing was stored.
                logger.error("cannot refresh file system information.", e);
            } finally {
                // The Sigar instance is closed in finally, whether the loop succeeded or threw.
                if (sigar != null)
                    sigar.close();
            }
        }
    }

    @Override
    public JSONArray getChartJson(ServiceContext sc, UUID nodeId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        // Only entries that the DAO returns as having space data are used, in the order it returns
        // them.
        for (ClusterNodeFileSystemModel fs : ClusterNodeFileSystemHome.getDao().getItemsHaveSpaceData(dc, nodeId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "name", fs.getName());
            JsonUtil.put(item, "dirName", fs.getDirName());
            // Available and used space are sent, but total space is not.
            JsonUtil.put(item, "spaceAvailable", fs.getSpaceAvailable());
            JsonUtil.put(item, "spaceUsed", fs.getSpaceUsed());
            json.put(item);
        }
        return json;
    }
}
