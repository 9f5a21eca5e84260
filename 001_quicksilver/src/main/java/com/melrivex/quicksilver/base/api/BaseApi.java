package com.melrivex.quicksilver.base.api;

/**
 * 提供给外部使用的业务接口。
 */
public interface BaseApi {
	
}
