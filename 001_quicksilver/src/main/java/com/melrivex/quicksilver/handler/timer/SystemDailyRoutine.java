/*
 * Daily housekeeping routine that runs a fixed sequence of cleanup calls on one default DAO
 * context. It clears temporary query schemas and redundant collections first, then old
 * cluster-node monitoring and performance data, miscellaneous data, timer logs, system messages,
 * slave page privileges and import records.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.ImportHome;
import com.melrivex.quicksilver.message.SystemMessageHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.ClusterNodePerformanceHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.timer.TimerLogHome;
import com.melrivex.quicksilver.timer.type.TimerRoutine;

/**
 * 系统每日清理定时器
 */
public class SystemDailyRoutine implements TimerRoutine {

    public void execute() {

        // One shared DAO context serves all nine cleanups, and nothing here catches exceptions, so
        // a failure in one step stops every step after it.
        DaoContext dc = DaoContext.getDefaultInstance();

        // 清除临时查询方案
        QuerySchemaHome.getDao().cleanTempSchemas(dc);
        // 清理多余的集合
        QuerySchemaHome.getDao().cleanRedundantCollections(dc);

        // 清除旧的节点监控数据
        ClusterNodeHome.getDao().cleanOldData(dc);
        // 清除旧的节点性能数据
        ClusterNodePerformanceHome.getDao().cleanOldData(dc);

        // 清除旧的杂项数据
        MiscHome.getDao().cleanOldData(dc);

        // 清除旧的定时器日志
        TimerLogHome.getDao().cleanOldData(dc);

        // 清除旧的系统消息
        SystemMessageHome.getDao().cleanOldData(dc);

        // 清除旧的从页面权限数据
        SlavePagePrivilegeHome.getDao().cleanOldData(dc);

        // 清除旧的导入记录
        ImportHome.getDao().cleanOldData(dc);
    } 
}
