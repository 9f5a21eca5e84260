/*
 * Carries the body, content type and HTTP caching validators returned when a JavaScript or CSS
 * file is requested. The last-modified time and the ETag are computed on first read and then kept.
 * Text, dispatch URL and dispatch version must therefore be set before getETag is first called,
 * and later changes do not refresh it.
 */
package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.Serializable;

/**
 * 请求脚本（Javascript或CSS文件）时的返回结果
 *
 */
public class ScriptResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String CONTENT_TYPE_CSS = "text/css; charset=UTF-8";
    public static final String CONTENT_TYPE_JAVASCRIPT = "application/javascript; charset=UTF-8";

    private String contentType;
    private long lastModified;
    private String eTag;
    private String text;
    private String dispatchUrl;
    private int dispatchVersion;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getLastModified() {
        if (lastModified == 0) {
            // Falls back to the current time, cut to whole seconds because HTTP date headers carry
            // no milliseconds. For example, 12345678 becomes 12345000.
            lastModified = System.currentTimeMillis() / 1000l * 1000l;
        }
        return lastModified;
    }

    public String getETag() {
        if (eTag == null) {
            // The tag is the MD5 of the text in Base64, then the text length, then the dispatch
            // version when a dispatch URL is set and the version is positive. For example, 120
            // characters at version 3 yields hash-120-3.
            String hash = MessageDigestUtil.digestToBase64(text, "MD5");
            eTag = hash + "-" + text.length();
            if (!StringUtil.isEmpty(dispatchUrl) && dispatchVersion > 0) {
                eTag += "-" + dispatchVersion;
            }
        }
        return eTag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public void setDispatchUrl(String dispatchUrl) {
        this.dispatchUrl = dispatchUrl;
    }

    public void setDispatchVersion(int dispatchVersion) {
        this.dispatchVersion = dispatchVersion;
    }

}
