/*
 * One close code, 4900, equal to QsJocketCloseCode.INVALID_HTTP_SESSION.
 */
package com.melrivex.quicksilver.constant;

public class QsInnerWebSocketCloseCode {
    public static final int INVALID_HTTP_SESSION = 4900;

    public QsInnerWebSocketCloseCode() {
    }
}
