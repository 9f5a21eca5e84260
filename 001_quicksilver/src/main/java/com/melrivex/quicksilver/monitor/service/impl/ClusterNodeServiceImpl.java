/*
 * Takes a snapshot of the running node roughly once a minute and stores it. initialize starts one
 * shared timer unless the application is read-only. Each Task run calls collect and then schedules
 * the next Task, so the chain continues even when collection fails. collect fills a
 * ClusterNodeModel from environment variables, system properties, configuration and JVM memory,
 * and on Linux adds CPU and physical memory from Sigar. It then inserts or updates the node's row,
 * refreshes the other nodes' status, appends a performance row carrying the SQL counters, and
 * refreshes file-system data for the node.
 */
package com.melrivex.quicksilver.monitor.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.SystemUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.monitor.ClusterNodeFileSystemHome;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.monitor.dao.ClusterNodeDao;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;
import com.melrivex.quicksilver.monitor.model.ClusterNodePerformanceModel;
import com.melrivex.quicksilver.monitor.service.ClusterNodeService;
import com.melrivex.quicksilver.monitor.tool.QsSqlExecutionListener;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of cluster node service.
 */
public class ClusterNodeServiceImpl extends EntityServiceImpl<ClusterNodeModel> implements ClusterNodeService {
    private static final Logger logger = LoggerFactory.getLogger(ClusterNodeServiceImpl.class);

    private static final int COLLECT_INTERVAL = 60 * 1000;
    /**
     * Shared by initialize and every Task run; the null check in initialize keeps repeated
     * initialize calls from starting a second chain.
     */
    private static Timer timer = null;

    public ClusterNodeServiceImpl() {
        super(ClusterNodeHome.UNIT_ID, ClusterNodeModel.class);
    }

    @Override
    @Transaction(propagation = 4)
    public void initialize(ServiceContext sc) {
        logger.info("Initializing server status monitor...");
        if (Configuration.isReadOnly()) {
            logger.info("Passed initializing server status monitor: application is readonly.");
            return;
        }

        if (timer == null) {
            timer = new Timer();
            // A one-shot schedule; repetition comes from each Task scheduling its successor in its
            // finally block.
            timer.schedule(new Task(), getFirstDelay());
        }
        logger.info("Finished initializing server status monitor.");
    }

    /**
     * The class is static, so it reaches the service through ClusterNodeHome; the registered
     * service must be a ClusterNodeServiceImpl or the cast fails. The default ServiceContext is
     * bound to the timer thread before collect runs.
     */
    private static class Task extends TimerTask {
        @Override
        public void run() {
            try {
                ServiceContext sc = ServiceContext.getDefaultInstance();
                ServiceContext.setThreadInstance(sc);
                ((ClusterNodeServiceImpl) ClusterNodeHome.getService()).collect(sc);
            } catch (Throwable e) {
                // Throwable is caught so the finally block always reschedules; a failed minute is
                // logged and skipped.
                logger.error("[ClusterNode] Failed to collect cluster node information", e);
            } finally {
                // Collect every minute
                timer.schedule(new Task(), getNextDelay());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void collect(ServiceContext sc) {
        // Taken before this run's own DAO calls below; the counts end up on the performance row.
        QsSqlExecutionListener.Statistics sqlStatistics = QsSqlExecutionListener.resetStatistics();

        ClusterNodeModel node = new ClusterNodeModel();
        Map<String, String> env = System.getenv();
        Properties properties = System.getProperties();
        Date now = new Date();

        // The name is also the key used below to find this node's existing row, so null becomes an
        // empty string.
        setFieldValue(node, "FName", Cluster.getCurrentNodeName() == null ? "" : Cluster.getCurrentNodeName());
        // COMPUTERNAME and USERDOMAIN are Windows environment variables; elsewhere they are
        // usually unset and these fields get null.
        setFieldValue(node, "FComputerName", env.get("COMPUTERNAME"));
        setFieldValue(node, "FDomain", env.get("USERDOMAIN"));
        setFieldValue(node, "FOsName", properties.getProperty("os.name"));
        setFieldValue(node, "FOsVersion", properties.getProperty("os.version"));
        setFieldValue(node, "FJvmName", properties.getProperty("java.vm.name"));
        setFieldValue(node, "FJavaVersion", properties.getProperty("java.version"));
        setFieldValue(node, "FJavaHome", env.get("JAVA_HOME"));
        setFieldValue(node, "FLibraryPath", properties.getProperty("java.library.path"));
        setFieldValue(node, "FWorkDir", properties.getProperty("user.dir"));
        setFieldValue(node, "FIpAddress", getIpAddress());

        setFieldValue(node, "FHttpPort", Configuration.getHttpPort());
        setFieldValue(node, "FHttpsPort", Configuration.getHttpsPort());
        setFieldValue(node, "FContextPath", Configuration.getContextPath());

        node.setStatus("OK");
        node.setUpdateTime(now);

        Runtime runtime = Runtime.getRuntime();
        // Whole megabytes via toMega; used is derived as total minus free.
        node.setJvmMemoryTotal(toMega(runtime.totalMemory()));
        node.setJvmMemoryUsed(toMega(runtime.totalMemory() - runtime.freeMemory()));
        node.setJvmMemoryFree(toMega(runtime.freeMemory()));

        // On other operating systems the CPU and physical memory fields are left unset.
        if (SystemUtil.isLinux()) {
            Sigar sigar = new Sigar();
            try {
                // Only the first CPU's model is recorded.
                setFieldValue(node, "FCpuModel", sigar.getCpuInfoList()[0].getModel());

                // Usage is the mean of the per-CPU combined ratios as a percentage, e.g. 0.2 and
                // 0.6 give 100 * 0.8 / 2 = 40; the aggregate figure is used only when the list is
                // empty.
                CpuPerc[] cpus = sigar.getCpuPercList();
                if (cpus.length == 0) {
                    CpuPerc cpu = sigar.getCpuPerc();
                    if (cpu == null) {
                        node.setCpuUsed(0);
                    } else {
                        node.setCpuUsed(100 * cpu.getCombined());
                    }
                } else {
                    double used = 0;
                    for (CpuPerc cpu : cpus) {
                        used += cpu.getCombined();
                    }
                    used = 100 * used / cpus.length;
                    node.setCpuUsed(used);
                }
            } catch (Throwable e) {
                logger.error("[ClusterNode] cannot get CPU information.", e);
            }

            // A separate try block, so a CPU failure does not lose the memory figures, and the
            // reverse.
            try {
                Mem mem = sigar.getMem();
                node.setMemoryTotal(toMega(mem.getTotal()));
                node.setMemoryUsed(toMega(mem.getUsed()));
                node.setMemoryFree(toMega(mem.getFree()));
            } catch (Throwable e) {
                logger.error("[ClusterNode] cannot get memory information.", e);
            }
            // Both blocks catch Throwable, so close is reached after any failure inside them.
            sigar.close();
        }

        DaoContext dc = sc.getDaoContext();
        ClusterNodeDao dao = ClusterNodeHome.getDao();
        // Insert or update keyed by name; insert supplies the id for a new node.
        ClusterNodeModel old = dao.optItem(dc, node.getName());
        UUID nodeId = old == null ? null : old.getId();
        if (nodeId == null) {
            nodeId = dao.insert(dc, node);
        } else {
            dao.update(dc, nodeId, node);
        }

        // Called with this node's id, after this node's own row is written.
        dao.refreshOtherNodeStatus(dc, nodeId);

        // The performance row starts from the node's values, then gets the node id, the shared
        // timestamp and the SQL counters.
        ClusterNodePerformanceModel pfm = new ClusterNodePerformanceModel(node);
        pfm.setClusterNodeId(nodeId);
        pfm.setTime(now);

        pfm.setDbReadCount(sqlStatistics.getReadCount());
        pfm.setDbReadTime(sqlStatistics.getReadTime());
        pfm.setDbWriteCount(sqlStatistics.getWriteCount());
        pfm.setDbWriteTime(sqlStatistics.getWriteTime());
        ClusterNodePerformanceHome.getDao().insert(dc, pfm);

        ClusterNodeFileSystemHome.getService().refresh(sc, nodeId);
    }

    private static void setFieldValue(ClusterNodeModel node, String fieldName, String fieldValue) {
        // Each value is passed through FieldUtil.trunc with this unit's field name before it is
        // stored.
        node.put(fieldName, FieldUtil.trunc(ClusterNodeHome.UNIT_ID, fieldName, fieldValue));
    }

    private static int toMega(long bytes) {
        // Integer division truncates, e.g. 1,572,864 bytes gives 1.
        return (int) (bytes / 1024 / 1024);
    }

    /**
     * Resolves the local host name to all its addresses, keeps acceptable IPv4 ones, orders them
     * by getIpPriority, keeps at most 12 and joins them with commas. A lookup failure is logged
     * and leaves the list empty.
     */
    private static String getIpAddress() {
        List<String> list = new ArrayList<String>();
        try {
            String hostname = InetAddress.getLocalHost().getHostName();
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            for (InetAddress addr : addresses) {
                String host = addr.getHostAddress();
                if (isIpAcceptable(host))
                    list.add(host);
            }
        } catch (Exception e) {
            logger.error("[ClusterNode] cannot get IP information.", e);
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return getIpPriority(a) - getIpPriority(b);
            }
        });
        if (list.size() > 12) {
            list = list.subList(0, 12);
        }
        return StringUtil.join(list, ",");
    }

    private static boolean isIpAcceptable(String ip) {
        // Checks only the shape of four dotted groups of one to three digits; octets above 255
        // pass, IPv6 addresses fail.
        Pattern ipv4Pattern = Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$");
        if (!ipv4Pattern.matcher(ip).matches()) {
            return false;
        }

        // Rejects the prefixes 127 (loopback), 169.254 (link-local) and 224 to 239 (multicast).
        Pattern unacceptablePattern = Pattern.compile("^(127|169\\.254|22[4-9]|23\\d)");
        if (unacceptablePattern.matcher(ip).find()) {
            return false;
        }
        return true;
    }

    private static int getIpPriority(String ip) {
        // Relies on isIpAcceptable having passed, so at least two dots and numeric octets are
        // present.
        int dot1 = ip.indexOf('.');
        int dot2 = ip.indexOf('.', dot1 + 1);
        int part1 = Integer.parseInt(ip.substring(0, dot1));
        int part2 = Integer.parseInt(ip.substring(dot1 + 1, dot2));

        // 192.168.xxx.xxx
        if (part1 == 192 && part2 == 168) {
            return -3;
        }

        // 172.16.xxx.xxx ~ 172.31.xxx.xxx
        if (part1 == 172 && part2 >= 16 && part2 <= 31) {
            return -2;
        }

        // 10.xxx.xxx.xxx
        if (part1 == 10) {
            return -1;
        }

        // Non-private addresses rank after the private ranges, and a higher first octet ranks
        // earlier, e.g. 203 gives 52 and 8 gives 247.
        return 255 - part1;
    }

    // for a time point
    private static long getFirstDelay() {
        // Aligns the first run to the next whole minute, e.g. now = 125,000 ms gives index 2, next
        // 180,000 and a delay of 55,000.
        long now = System.currentTimeMillis();
        long index = now / COLLECT_INTERVAL;
        long next = (index + 1) * COLLECT_INTERVAL;
        return next - now;
    }

    // for next time point
    private static long getNextDelay() {
        long now = System.currentTimeMillis();
        // Rounding rather than flooring absorbs an early firing: at 179,990 the index is 3 and the
        // delay is 60,010 rather than 10 ms. A run ending 30 s or more past the minute skips a
        // mark, e.g. 210,000 rounds to 4 and waits 90,000.
        long index = Math.round(now / 60000.);
        long next = (index + 1) * COLLECT_INTERVAL;
        return next - now;
    }
}
