/*
 * Wraps a plain text reply that starts as an empty string. toString returns the text unchanged.
 */
package com.melrivex.quicksilver.base.type;

/**
 * 页面访问返回的文本结果
 *
 */
public class TextResult implements ApiResult {
    private String text = "";

    public String getText() {
        return text;
    }

    public TextResult setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public String toString() {
        return text;
    }

}
