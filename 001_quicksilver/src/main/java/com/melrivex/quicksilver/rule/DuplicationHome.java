/*
 * Holds the fixed identifiers of the duplication-check feature, plus the process-wide DAO and
 * service instances that its action and DAO classes reach through static getters. The unit id is
 * passed to the base action and DAO constructors. The cache region names where the DAO's annotated
 * results are stored. The setters must run before any caller asks for the DAO or service, because
 * the getters hand back whatever was last set, which is null until then.
 */
package com.melrivex.quicksilver.rule;

import com.melrivex.quicksilver.rule.dao.DuplicationDao;
import com.melrivex.quicksilver.rule.service.DuplicationService;

import java.util.UUID;

/**
 * 查重管理主类
 */
public class DuplicationHome {

    /***********************************************************************************************
     * Constants                                                                                   *
     ***********************************************************************************************/

    /** 查重功能对应的内置单元Id. */
    public static final UUID UNIT_ID = UUID.fromString("af8926a8-cca3-4d58-b744-8de849db1fee");

    /** 缓存参数区域. */
    public static final String CACHE_REGION = "qs_duplication";

    /** 检查查重的时机：完成录入后. */
    public static final int OCCASION_INPUT = 1;

    /** 检查查重的时机：失去焦点. */
    public static final int OCCASION_BLUR = 2;

    /** 检查查重的时机：保存时. */
    public static final int OCCASION_SAVE = 4;

    /***********************************************************************************************
     * Static Variables                                                                            *
     ***********************************************************************************************/

    /** 数据库访问对象. */
    private static DuplicationDao dao;

    /** 业务对象. */
    private static DuplicationService service;

    /***********************************************************************************************
     * Static Methods                                                                              *
     ***********************************************************************************************/

    /**
     * 获取数据库访问对象.
     * 
     * @return 数据库访问对象.
     */
    public static DuplicationDao getDao() {
        // Returns the instance last passed to setDao, or null if setDao has not run yet.
        return dao;
    }

    /**
     * 设置数据库访问对象.
     * 
     * @param dao 数据库访问对象.
     */
    public static void setDao(final DuplicationDao dao) {
        // The field is static, so this replaces the DAO for every later caller in the process.
        DuplicationHome.dao = dao;
    }

    /**
     * 获取业务对象.
     * 
     * @return 业务对象.
     */
    public static DuplicationService getService() {
        // Returns the instance last passed to setService, or null if setService has not run yet.
        return service;
    }

    /**
     * 设置业务对象.
     * 
     * @param service 业务对象.
     */
    public static void setService(final DuplicationService service) {
        // The field is static, so this replaces the service for every caller, including each
        // action instance.
        DuplicationHome.service = service;
    }
}
