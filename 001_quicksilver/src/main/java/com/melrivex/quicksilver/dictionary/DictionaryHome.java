/*
 * Holds the dictionary unit's identifier, its cache region name and one shared DAO and service in
 * static fields. The controllers and the item DAO read these through the getters, so setDao and
 * setService must run first or the getters return null.
 */
package com.melrivex.quicksilver.dictionary;

import com.melrivex.quicksilver.dictionary.dao.DictionaryDao;
import com.melrivex.quicksilver.dictionary.service.DictionaryService;

import java.util.UUID;

/**
 * 字典定义功能元素
 *
 */
public class DictionaryHome
{

    /**
     * 功能单元标识
     */
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000015");
    
    /**
     * 字典缓存域
     */
    public static final String CACHE_REGION = "qs_dictionary";
    
    /**
     * Static, so one instance serves every caller in the JVM, and the last setDao call wins.
     */
    private static DictionaryDao dao;
    
    private static DictionaryService service;

    /**
     * 返回数据访问对象
     * @return 数据访问对象
     */
    public static DictionaryDao getDao()
    {
        return dao;
    }

    /**
     * 设置数据访问对象
     * @param dao 数据访问对象
     */
    public static void setDao(DictionaryDao dao)
    {
        DictionaryHome.dao = dao;
    }

    /**
     * 返回业务处理对象
     * @return 业务处理对象
     */
    public static DictionaryService getService()
    {
        return service;
    }

    /**
     * 设置业务处理对象
     * @param service 业务处理对象
     */
    public static void setService(DictionaryService service)
    {
        DictionaryHome.service = service;
    }

}
