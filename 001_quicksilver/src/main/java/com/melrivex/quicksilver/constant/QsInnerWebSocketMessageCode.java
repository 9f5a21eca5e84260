/*
 * Six dotted message-code strings. Five start with "Qs." but INSTANT_ACTIVITY_FINISHED uses "Wf.",
 * so a prefix check for "Qs." would miss it.
 */
package com.melrivex.quicksilver.constant;

public class QsInnerWebSocketMessageCode {
    public static final String SESSION_INVALIDATE = "Qs.Session.Invalidate";
    public static final String MENU_NUMBER_CHANGE = "Qs.Menu.NumberChange";
    public static final String SYSTEM_MESSAGE_NEW = "Qs.SystemMessage.New";
    public static final String INSTANT_ACTIVITY_FINISHED = "Wf.Activity.InstantActivityFinished";
    public static final String MARQUEE_CHANGE = "Qs.Marquee.Change";
    public static final String ONLINE_USER_HANDSHAKE = "Qs.OnlineUser.Handshake";

    public QsInnerWebSocketMessageCode() {
    }
}
