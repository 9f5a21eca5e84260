package com.melrivex.quicksilver.demo.service.impl;

import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.demo.service.DemoService;

/**
 * 测试功能业务处理实现类
 *
 */
public class DemoServiceImpl extends BaseServiceImpl implements DemoService
{

}
