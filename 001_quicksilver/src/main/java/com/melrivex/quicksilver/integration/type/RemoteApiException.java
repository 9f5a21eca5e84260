/*
 * Carries an error reported by a remote API: the remote error code and the remote stack trace as
 * text, alongside the message passed to the base exception.
 */
package com.melrivex.quicksilver.integration.type;

import com.melrivex.common.basic.exception.BaseException;

/**
 * Exception of retrieving remote API
 */
public class RemoteApiException extends BaseException {
    private static final long serialVersionUID = 1L;

    private String code = null;
    private String stackTraceText = null;

    public RemoteApiException(String code, String message, String stackTraceText) {
        super(message);
        this.code = code;
        this.stackTraceText = stackTraceText;
    }

    public String getCode() {
        return code;
    }

    public String getStackTraceText() {
        return stackTraceText;
    }
}
