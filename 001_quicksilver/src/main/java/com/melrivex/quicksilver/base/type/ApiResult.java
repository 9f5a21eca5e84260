package com.melrivex.quicksilver.base.type;

/**
 * API结果标记接口。
 */
public interface ApiResult {
}
