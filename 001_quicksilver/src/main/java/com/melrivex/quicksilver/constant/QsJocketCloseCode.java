/*
 * Two close codes, 4900 and 4901. The value 4900 repeats the inner WebSocket close code.
 */
package com.melrivex.quicksilver.constant;

public class QsJocketCloseCode {
    public static final int INVALID_HTTP_SESSION = 4900;
    public static final int INVALID_TOKEN = 4901;

    public QsJocketCloseCode() {
    }
}
