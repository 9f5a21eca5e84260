package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamScript;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.util.ScriptUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * place holder context
 */
public class PlaceHolderContext {

	private ServiceContext sc;
	private Map<String, ValueHolderData> valueMap = new HashMap<>();
	private Map<String, EntityHolderData> entityMap = new HashMap<>();

	private PlaceHolderContext() {
		
	}

	/**
	 * construct place holder context with service context and built-in variables
	 * 
	 * @param sc service context
	 */
	public PlaceHolderContext(ServiceContext sc) {
		this.sc = sc;
		DaoContext dc = sc.getDaoContext();
		UUID userId = sc.getUserId();
		UUID departmentId = sc.getDepartmentId();
		if (userId != null) {
			setEntity("user", UserHome.UNIT_ID, userId);
			Record userParameter = ParameterHome.getDao().getUserParameterRecord(dc, userId);
			setEntity("userParameter", new Record(userParameter));
		}
		if (departmentId != null) {
			setEntity("department", DepartmentHome.UNIT_ID, departmentId);
		}
		Record systemParameter = ParameterHome.getDao().getSystemParameterRecord(dc);
		setEntity("systemParameter", new Record(systemParameter));
		// date relevant built-in variables
		Date now = new Date();
		setValue("now", now, "DateBox-DateTime");
		setValue("oneDayAgo", DateUtil.add(now, Calendar.DATE, -1), "DateBox-DateTime");
		setValue("oneWeekAgo", DateUtil.add(now, Calendar.DATE, - 7), "DateBox-DateTime");
		setValue("oneMonthAgo", DateUtil.add(now, Calendar.MONTH, - 1), "DateBox-DateTime");
		setValue("oneYearAgo", DateUtil.add(now, Calendar.YEAR, - 1), "DateBox-DateTime");
		Date today = DateUtil.trimToDate(now);
		setValue("today", today, "DateBox-Date");
		setValue("yesterday", DateUtil.add(today, Calendar.DATE, -1), "DateBox-Date");
		setValue("tomorrow", DateUtil.add(today, Calendar.DATE, 1), "DateBox-Date");
		// year, months, previous year and months
		int year = DateUtil.get(today, Calendar.YEAR);
		int month = DateUtil.get(today, Calendar.MONTH) + 1;
		setValue("year", Integer.valueOf(year), "InputBox-Integer");
		setValue("month", Integer.valueOf(month), "InputBox-Integer");
		setValue("previousYear", Integer.valueOf(year - 1), "InputBox-Integer");
		setValue("previousMonth", month == 1 ? 12 : month - 1, "InputBox-Integer");
		setValue("previousMonthYear", month == 1 ? year - 1 : year, "InputBox-Integer");
		// number of week in month and year
		int weekOfMonth = DateUtil.get(today, Calendar.WEEK_OF_MONTH);
		int weekOfYear =  DateUtil.get(today, Calendar.WEEK_OF_YEAR);
		setValue("weekOfMonth", Integer.valueOf(weekOfMonth), "InputBox-Integer");
		setValue("week", Integer.valueOf(weekOfYear), "InputBox-Integer");
		// quarter of year
		int quarter = (month - 1) / 3 + 1;
		setValue("quarter", Integer.valueOf(quarter), "InputBox-Integer");
	}

	/**
	 * set value place holder
	 * 
	 * @param key  map key
	 * @param data value place holder
	 */
	public void setValue(String key, ValueHolderData data) {
		valueMap.put(key, data);
	}

	/**
	 * put value place holder with auto value type
	 * 
	 * @param key   map key
	 * @param value value
	 */
	public void setValue(String key, Object value) {
		valueMap.put(key, new ValueHolderData(value));
	}

	/**
	 * put values as value place holders with auto value type
	 * 
	 * @param map map key value pairs
	 */
	public void setValues(Map<String, Object> map) {
		for (Entry<String, Object> entry : map.entrySet()) {
			valueMap.put(entry.getKey(), new ValueHolderData(entry.getValue()));
		}
	}

	/**
	 * put values as value place holders with auto value type and specific prefix
	 * 
	 * @param prefix key prefix
	 * @param map    map key value pairs
	 */
	public void setValues(String prefix, Map<String, Object> map) {
		for (Entry<String, Object> entry : map.entrySet()) {
			String key = prefix == null ? entry.getKey() : prefix + "." + entry.getKey();
			valueMap.put(key, new ValueHolderData(entry.getValue()));
		}
	}

	/**
	 * put value place holder with specific field type
	 * 
	 * @param key       map key
	 * @param value     value
	 * @param fieldType field type
	 */
	public void setValue(String key, Object value, String fieldType) {
		valueMap.put(key, new ValueHolderData(value, fieldType));
	}

	/**
	 * set entity place holder
	 * 
	 * @param key  map key
	 * @param data entity place holder
	 */
	public void setEntity(String key, EntityHolderData data) {
		entityMap.put(key, data);
	}

	/**
	 * put entity place holder with entity record
	 * 
	 * @param key    map key
	 * @param entity entity record
	 */
	public void setEntity(String key, Record entity) {
		entityMap.put(key, new EntityHolderData(sc, null, null, entity, false));
	}

	/**
	 * put entity place holder with unit id
	 * 
	 * @param key    map key
	 * @param unitId unit id
	 */
	public void setEntity(String key, UUID unitId) {
		entityMap.put(key, new EntityHolderData(sc, unitId, null, null, true));
	}

	/**
	 * put entity place holder with unit id and entity id
	 * 
	 * @param key      map key
	 * @param unitId   unit id
	 * @param entityId entity id
	 */
	public void setEntity(String key, UUID unitId, UUID entityId) {
		entityMap.put(key, new EntityHolderData(sc, unitId, entityId, null, false));
	}

	/**
	 * put entity place holder with unit id and entity id
	 * 
	 * @param key         map key
	 * @param unitId      unit id
	 * @param entityId    entity id
	 * @param loadDefault if load the default item of this unit
	 */
	public void setEntity(String key, UUID unitId, UUID entityId, boolean loadDefault) {
		entityMap.put(key, new EntityHolderData(sc, unitId, entityId, null, loadDefault));
	}

	/**
	 * put entity place holder with unit id, entity id and entity record
	 * 
	 * @param key      map key
	 * @param unitId   unit id
	 * @param entityId entity id key
	 * @param entity   entity recrod
	 */
	public void setEntity(String key, UUID unitId, UUID entityId, Record entity) {
		entityMap.put(key, new EntityHolderData(sc, unitId, entityId, entity, false));
	}

	/**
	 * get value place holder by key
	 * 
	 * @param key map key
	 * @return value place holder
	 */
	public ValueHolderData getValue(String key) {
		return valueMap.get(key);
	}

	/**
	 * get entity place holder by key
	 * 
	 * @param key map key
	 * @return entity place holder
	 */
	public EntityHolderData getEntity(String key) {
		return entityMap.get(key);
	}

	/**
	 * if value place holder of specific name exists
	 * 
	 * @param key map key
	 * @return boolean
	 */
	public boolean hasValue(String key) {
		return valueMap.containsKey(key);
	}

	/**
	 * if entity place holder of specific name exists
	 * 
	 * @param key map key
	 * @return boolean
	 */
	public boolean hasEntity(String key) {
		return entityMap.containsKey(key);
	}

	/**
	 * evaluate script expression with place holder values as parameters
	 * 
	 * @param expression expression
	 * @return object
	 */
	public Object eval(String expression) {
		// to ParamScript
		ParamScript ps = ScriptUtil.parse(expression);
		// get values of parameters
		String[] keys = ps.getParameterNames();
		Object[] values = PlaceHolderUtil.getValues(keys, this);
		// evaluate
		return ps.eval(values);
	}

	/**
	 * convert calculate result of expression to boolean
	 * 
	 * @param expression   expression
	 * @param defaultValue default value if the expression is empty
	 * @return boolean result
	 */
	public boolean evalBoolean(String expression, boolean defaultValue) {
		return StringUtil.isEmpty(expression) ? defaultValue : Cast.toBoolean(eval(expression));
	}

	@Override
	public PlaceHolderContext clone() {
		PlaceHolderContext ctx = new PlaceHolderContext();
		ctx.sc = sc;
		ctx.valueMap = (Map<String, ValueHolderData>) ((HashMap<String, ValueHolderData>) valueMap).clone();
		ctx.entityMap = (Map<String, EntityHolderData>) ((HashMap<String, EntityHolderData>) entityMap).clone();
		return ctx;
	}
}
