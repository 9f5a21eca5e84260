/*
 * Holds the built-in unit id and cache region of the unit-conversion feature, along with the
 * shared DAO and service that the action and DAO classes fetch statically. Both instances have to
 * be installed through the setters before use. Until then the getters return null.
 */
package com.melrivex.quicksilver.rule;

import com.melrivex.quicksilver.rule.dao.UnitConvertDao;
import com.melrivex.quicksilver.rule.service.UnitConvertService;

import java.util.UUID;

/**
 * 单元转换主类
 */
public class UnitConvertHome {
    /** 单元转换功能对应的内置单元Id、跨单元Id. */
    public static final UUID UNIT_ID = UUID.fromString("9c073d59-2099-4d64-ac1c-f6b9ae9da9a5");

    /** 定义单元转换缓存器. */
    public static final String CACHE_REGION = "qs_unitconvert";

    /***********************************************************************************************
     * Static Variables                                                                            *
     ***********************************************************************************************/

    /** 数据库访问对象. */
    private static UnitConvertDao dao;

    /** 业务对象. */
    private static UnitConvertService service;

    /***********************************************************************************************
     * Static Methods                                                                              *
     ***********************************************************************************************/

    /**
     * 获取数据库访问对象.
     * 
     * @return 数据库访问对象.
     */
    public static UnitConvertDao getDao() {
        // Returns the DAO last passed to setDao, or null if none has been set.
        return dao;
    }

    /**
     * 设置数据库访问对象.
     * 
     * @param dao 数据库访问对象.
     */
    public static void setDao(final UnitConvertDao dao) {
        // The field is static, so the new DAO takes effect for all later callers.
        UnitConvertHome.dao = dao;
    }

    /**
     * 获取业务对象.
     * 
     * @return 业务对象.
     */
    public static UnitConvertService getService() {
        // Returns the service last passed to setService, or null if none has been set.
        return service;
    }

    /**
     * 设置业务对象.
     * 
     * @param service 业务对象.
     */
    public static void setService(final UnitConvertService service) {
        // The field is static, so UnitConvertActionImpl picks up whatever service was set here
        // last.
        UnitConvertHome.service = service;
    }
}
