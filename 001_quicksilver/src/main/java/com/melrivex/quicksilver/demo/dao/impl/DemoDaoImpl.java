package com.melrivex.quicksilver.demo.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.demo.dao.DemoDao;

/**
 * 测试功能数据访问实现类
 *
 */
public class DemoDaoImpl extends BaseDaoImpl implements DemoDao
{

}
