/*
 * Static holder for the chart catalog unit id, its cache region name and the chart catalog DAO and
 * service; the getters return null until the matching setters are called.
 */
package com.melrivex.quicksilver.chart;

import com.melrivex.quicksilver.chart.dao.ChartCatalogDao;
import com.melrivex.quicksilver.chart.service.ChartCatalogService;

import java.util.UUID;

public class ChartCatalogHome
{
	public static final UUID UNIT_ID = UUID.fromString("96532bc3-a1bd-40e9-9532-b27595425d83");
	public static final String CACHE_REGION = "qs_chartgroup";
	
	/**
	 * Static, so one instance is shared by all callers in the class loader.
	 */
	private static ChartCatalogDao dao;
	private static ChartCatalogService service;
	
	public static ChartCatalogDao getDao()
	{
		return dao;
	}
	public static void setDao(ChartCatalogDao dao)
	{
		ChartCatalogHome.dao = dao;
	}
	
	public static ChartCatalogService getService()
	{
		return service;
	}
	public static void setService(ChartCatalogService service)
	{
		ChartCatalogHome.service = service;
	}
	
}
