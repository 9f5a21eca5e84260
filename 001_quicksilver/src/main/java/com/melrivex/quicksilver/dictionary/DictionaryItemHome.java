/*
 * Static registry for the dictionary item unit. Its identifier goes to the item controller and DAO
 * constructors and is used to resolve the item table. It also holds one shared DAO and service,
 * which must be injected through the setters before the getters return anything but null.
 */
package com.melrivex.quicksilver.dictionary;

import com.melrivex.quicksilver.dictionary.dao.DictionaryItemDao;
import com.melrivex.quicksilver.dictionary.service.DictionaryItemService;

import java.util.UUID;

/**
 * 字典定义明细功能元素
 *
 */
public class DictionaryItemHome
{

    /**
     * 功能单元标识
     */
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000016");
    
    /**
     * Static, so each setter call overwrites the instance every caller sees.
     */
    private static DictionaryItemDao dao;
    
    private static DictionaryItemService service;

    /**
     * 返回数据访问对象
     * @return 数据访问对象
     */
    public static DictionaryItemDao getDao()
    {
        return dao;
    }

    /**
     * 设置数据访问对象
     * @param dao 数据访问对象
     */
    public static void setDao(DictionaryItemDao dao)
    {
        DictionaryItemHome.dao = dao;
    }

    /**
     * 返回业务处理对象
     * @return 业务处理对象
     */
    public static DictionaryItemService getService()
    {
        return service;
    }

    /**
     * 设置业务处理对象
     * @param service 业务处理对象
     */
    public static void setService(DictionaryItemService service)
    {
        DictionaryItemHome.service = service;
    }

}
