package com.melrivex.quicksilver.demo.service;

import com.melrivex.quicksilver.base.service.BaseService;

/**
 * 测试功能业务处理接口
 *
 */
public interface DemoService extends BaseService
{

}
