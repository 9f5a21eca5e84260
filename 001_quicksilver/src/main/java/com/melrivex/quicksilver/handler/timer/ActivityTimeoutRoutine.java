/*
 * Timer routine that, on each run and under the default service context, first completes
 * activities due for automatic completion and then processes work items that can be delegated.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.timer.type.TimerRoutine;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;

/**
 * 工作流节点超时检测定时器
 */
public class ActivityTimeoutRoutine implements TimerRoutine {

    public void execute() {

        ServiceContext sc = ServiceContext.getDefaultInstance();
        // 自动执行完成
        WfActivityHome.getService().processAutoCompleteItems(sc);
        // 可委托工作项处理
        WorkItemHome.getService().processDeputableItems(sc);
    }
}
