/*
 * Static holder for the parameter group unit's id, cache region name, DAO and service.
 */
package com.melrivex.quicksilver.parameter;

import com.melrivex.quicksilver.parameter.dao.ParameterGroupDao;
import com.melrivex.quicksilver.parameter.service.ParameterGroupService;

import java.util.UUID;

public class ParameterGroupHome
{
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000020");
    public static final String CACHE_REGION = "qs_parametergroup";

    /**
     * Both fields are shared by every caller in the JVM and read as null until the matching setter
     * runs.
     */
    private static ParameterGroupDao dao;
    private static ParameterGroupService service;

    public static ParameterGroupDao getDao()
    {
        return dao;
    }

    public static void setDao(ParameterGroupDao dao)
    {
        ParameterGroupHome.dao = dao;
    }

    public static ParameterGroupService getService()
    {
        return service;
    }

    public static void setService(ParameterGroupService service)
    {
        ParameterGroupHome.service = service;
    }
}
