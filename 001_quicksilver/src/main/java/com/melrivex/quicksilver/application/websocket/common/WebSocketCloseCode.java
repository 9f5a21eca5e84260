/*
 * Wraps any integer as a CloseCode, so a WebSocket close reason can carry a code that is not among
 * the predefined CloseCodes.
 */
package com.melrivex.quicksilver.application.websocket.common;

import javax.websocket.CloseReason;

public class WebSocketCloseCode implements CloseReason.CloseCode{
    private int code;

    public WebSocketCloseCode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
