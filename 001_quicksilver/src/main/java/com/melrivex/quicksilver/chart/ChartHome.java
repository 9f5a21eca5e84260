/*
 * Static holder for the chart unit's constants and its shared DAO and service. It defines limits,
 * dictionary ids and string codes for display types, chart file paths, grouping options, limit
 * types, SQL types and handle types. The DAO and service stay null until their setters run.
 */
package com.melrivex.quicksilver.chart;

import com.melrivex.quicksilver.chart.dao.ChartDao;
import com.melrivex.quicksilver.chart.service.ChartService;

import java.util.UUID;

public class ChartHome
{
	public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000018");
	public static final String CACHE_REGION = "qs_chart";
	public static final int DEFAULT_ROUND_LIMIT = 50;
	/**
	 * MAX_PLOT_COUNT and MAX_RECORD_COUNT are both 10000, but they are separate constants, so
	 * either can change on its own.
	 */
	public static final int MAX_PLOT_COUNT = 10000;
	public static final int MAX_RECORD_COUNT = 10000;
	/**
	 * Dictionary identifiers for the group field options and the display types.
	 */
	public static final UUID DICTID_GROUP_FIELD_OPTION = UUID.fromString("ad4b4c2c-37cc-4400-8c2c-ecd408f1a5fb");
	public static final UUID DICTID_DISPLAY_TYPE = UUID.fromString("c0bd6e0b-ec5b-4804-bc63-cdceaa980c11");
	
	/**
	 * The display type codes are plain strings, so any comparison with stored values must match
	 * their case exactly.
	 */
	public static final String DISPLAY_TYPE_COLUMN = "Column";//柱状图
	public static final String DISPLAY_TYPE_BAR = "Bar";//条状图
	public static final String DISPLAY_TYPE_STACK = "Stack";//堆叠柱状图
	public static final String DISPLAY_TYPE_LINE = "Line";//折线图
	public static final String DISPLAY_TYPE_PIE = "Pie";//饼图
	public static final String DISPLAY_TYPE_DOUGHNUT = "Doughnut";//环形图
	public static final String DISPLAY_TYPE_GRID = "Grid";//网格
	
	/**
	 * Paths are relative and point to .swf chart files; the single-series bar and the multi-series
	 * bar use different files.
	 */
	public static final String FLASH_PATH_SSBAR = "quicksilver/fusioncharts/Bar2D.swf";//单序列条状图
	public static final String FLASH_PATH_COLUMN = "quicksilver/fusioncharts/ScrollColumn2D.swf";//多序列柱状图
	public static final String FLASH_PATH_BAR = "quicksilver/fusioncharts/MSBar2D.swf";//多序列条状图
	public static final String FLASH_PATH_STACK = "quicksilver/fusioncharts/ScrollStackedColumn2D.swf";//堆叠柱状图
	public static final String FLASH_PATH_LINE = "quicksilver/fusioncharts/ScrollLine2D.swf";//折线图
	public static final String FLASH_PATH_PIE = "quicksilver/fusioncharts/Pie2D.swf";//饼图
	public static final String FLASH_PATH_DOUGHNUT = "quicksilver/fusioncharts/Doughnut2D.swf";//环形图
	public static final String FLASH_PATH_CYLINDER = "quicksilver/fusioncharts/Cylinder.swf";//圆柱
	public static final String FLASH_PATH_MSLINE = "quicksilver/fusioncharts/MSLine.swf";//多条折线图
	
	/**
	 * Grouping option codes are lowercase, unlike the display type codes, which are capitalised.
	 */
	public static final String GROUP_OPTION_YEAR = "year";//年
	public static final String GROUP_OPTION_MONTH = "month";//月
	public static final String GROUP_OPTION_DAY = "day";//日
	public static final String GROUP_OPTION_HOUR = "hour";//时
	public static final String GROUP_OPTION_YEARMONTH = "yearmonth";//年月
	public static final String GROUP_OPTION_TRUNC = "trunc";//截取
	
	/**
	 * Limit type codes: Default, Max and Min.
	 */
	public static final String LIMIT_TYPE_DEFAULT = "Default";
	public static final String LIMIT_TYPE_MAX = "Max";
	public static final String LIMIT_TYPE_MIN = "Min";
	
	/**
	 * SQL type codes, which range from no SQL, to SQL that supports query schemas, to any SQL.
	 */
	public static final String SQL_TYPE_NONE = "None";
	public static final String SQL_TYPE_SUPPORT_QUERYSCHEMA = "SupportQuerySchema";
	public static final String SQL_TYPE_ANY = "Any";
	
	/**
	 * Handle type codes: a Java class or a page.
	 */
	public static final String HANDLE_TYPE_JAVA_CLASS = "JavaClass";
	public static final String HANDLE_TYPE_PAGE = "Page";
	
	/**
	 * Null until setDao and setService are called; getDao and getService do not check for that.
	 */
	private static ChartDao dao;
	private static ChartService service;
	
	public static ChartDao getDao()
	{
		return dao;
	}
	public static void setDao(ChartDao dao)
	{
		ChartHome.dao = dao;
	}
	
	public static ChartService getService()
	{
		return service;
	}
	public static void setService(ChartService service)
	{
		ChartHome.service = service;
	}
	
}
