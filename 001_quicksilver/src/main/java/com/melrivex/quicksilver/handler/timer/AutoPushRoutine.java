/*
 * Timer routine that, on each run and under the default service context, pushes menu number
 * updates and then handles timed-out scrolling messages, in that order.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.message.MarqueeHome;
import com.melrivex.quicksilver.timer.type.TimerRoutine;

/**
 * 自动推送定时器
 */
public class AutoPushRoutine implements TimerRoutine {

    public void execute() {

        ServiceContext sc = ServiceContext.getDefaultInstance();
        // 自动推送菜单数字
        MenuNumberHome.getService().pushNumbers(sc);
        // 滚动消息超时处理
        MarqueeHome.getService().processTimeoutItems(sc);
    }
}
