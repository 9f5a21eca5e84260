/*
 * Empty base implementation of BaseApi with a no-argument constructor.
 */
package com.melrivex.quicksilver.base.api.impl;

import com.melrivex.quicksilver.base.api.BaseApi;

/**
 * 接口实现类
 */
public class BaseApiImpl implements BaseApi {

	public BaseApiImpl() {
		
	}

}
