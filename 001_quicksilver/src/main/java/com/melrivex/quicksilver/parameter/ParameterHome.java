/*
 * Static holder for the parameter unit's id, cache region name and attachment storage names, and
 * for the shared DAO and service that ParameterActionImpl reaches through getService; both stay
 * null until their setters run.
 */
package com.melrivex.quicksilver.parameter;

import com.melrivex.quicksilver.parameter.dao.ParameterDao;
import com.melrivex.quicksilver.parameter.service.ParameterService;

import java.util.UUID;

public class ParameterHome
{
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000002006");
    public static final String CACHE_REGION = "qs_parameter";
    /**
     * Values naming how attachments are grouped by time: by year, by month or by date.
     */
    public static final String ATTACHMENT_STORE_BY_YEAR = "year";
    public static final String ATTACHMENT_STORE_BY_MONTH = "month";
    public static final String ATTACHMENT_STORE_BY_DATE = "date";

    private static ParameterDao dao;
    private static ParameterService service;

    public static ParameterDao getDao()
    {
        return dao;
    }

    public static void setDao(ParameterDao dao)
    {
        ParameterHome.dao = dao;
    }

    public static ParameterService getService()
    {
        return service;
    }

    public static void setService(ParameterService service)
    {
        ParameterHome.service = service;
    }
}
