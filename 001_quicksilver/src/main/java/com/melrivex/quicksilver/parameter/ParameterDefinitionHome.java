/*
 * Static holder for the parameter definition unit's id, cache region name, range names, and its
 * DAO and service. Both of those are shared by every caller in the JVM and read as null until
 * setDao and setService have run, so any lookup made before setup gets null.
 */
package com.melrivex.quicksilver.parameter;

import com.melrivex.quicksilver.parameter.dao.ParameterDefinitionDao;
import com.melrivex.quicksilver.parameter.service.ParameterDefinitionService;

import java.util.UUID;

public class ParameterDefinitionHome
{
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000021");
    public static final String CACHE_REGION = "qs_parameterdefinition";

    /**
     * Names of the ranges a parameter definition can apply to: user, system, or both.
     */
    public static final String RANGE_USER = "User";
    public static final String RANGE_SYSTEM = "System";
    public static final String RANGE_SYSTEM_AND_USER = "SystemAndUser";

    private static ParameterDefinitionDao dao;
    private static ParameterDefinitionService service;

    public static ParameterDefinitionDao getDao()
    {
        return dao;
    }

    public static void setDao(ParameterDefinitionDao dao)
    {
        ParameterDefinitionHome.dao = dao;
    }

    public static ParameterDefinitionService getService()
    {
        return service;
    }

    public static void setService(ParameterDefinitionService service)
    {
        ParameterDefinitionHome.service = service;
    }
}
