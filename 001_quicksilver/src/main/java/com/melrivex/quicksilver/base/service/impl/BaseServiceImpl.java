package com.melrivex.quicksilver.base.service.impl;

import com.melrivex.quicksilver.base.service.BaseService;

/**
 * 所有业务逻辑服务类的基类实现。
 *
 */
public class BaseServiceImpl implements BaseService {
}
