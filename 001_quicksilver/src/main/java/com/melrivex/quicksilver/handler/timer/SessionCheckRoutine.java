/*
 * Timer routine that passes each run to the online-user service's session check, using the default
 * service context.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.timer.type.TimerRoutine;
import com.melrivex.quicksilver.user.OnlineUserHome;

/**
 * 用户在线会话检测定时器
 */
public class SessionCheckRoutine implements TimerRoutine {

    public void execute() {

        ServiceContext sc = ServiceContext.getDefaultInstance();
        OnlineUserHome.getService().checkSessions(sc);
    }
}
