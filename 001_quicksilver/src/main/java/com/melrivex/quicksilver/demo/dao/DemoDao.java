package com.melrivex.quicksilver.demo.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;

/**
 * 测试功能数据访问接口
 *
 */
public interface DemoDao extends BaseDao
{

}
