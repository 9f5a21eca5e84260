/*
 * Static holder for the chart parameter unit id, its cache region name and the chart parameter DAO
 * and service; the getters return null until the setters are called.
 */
package com.melrivex.quicksilver.chart;

import com.melrivex.quicksilver.chart.dao.ChartParameterDao;
import com.melrivex.quicksilver.chart.service.ChartParameterService;

import java.util.UUID;

public class ChartParameterHome
{
	public static final UUID UNIT_ID = UUID.fromString("a282c7fb-8849-463c-9426-345a5583e3cf");
	public static final String CACHE_REGION = "qs_chartparameter";
	
	/**
	 * Shared static fields; each setter call replaces the instance for all callers.
	 */
	private static ChartParameterDao dao;
	private static ChartParameterService service;
	
	public static ChartParameterDao getDao()
	{
		return dao;
	}
	public static void setDao(ChartParameterDao dao)
	{
		ChartParameterHome.dao = dao;
	}
	
	public static ChartParameterService getService()
	{
		return service;
	}
	public static void setService(ChartParameterService service)
	{
		ChartParameterHome.service = service;
	}
	
}
