/*
 * Timer routine that, on each run, asks the workflow process DAO to clean broken instance data
 * using the default DAO context.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.timer.type.TimerRoutine;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;

/**
 * 工作流实例损坏数据清理定时器
 */
public class WorkflowCleanRoutine implements TimerRoutine {

    public void execute() {

        DaoContext dc = DaoContext.getDefaultInstance();
        WfProcessHome.getDao().cleanBrokenData(dc);
    }
}
