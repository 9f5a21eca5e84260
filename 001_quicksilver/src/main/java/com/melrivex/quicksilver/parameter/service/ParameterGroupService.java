package com.melrivex.quicksilver.parameter.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;

import org.json.JSONArray;

/**
 * The service interface for parameter group
 */
public interface ParameterGroupService extends TreeEntityService<ParameterGroupModel> {
	/**
	 * Get drop down JSON object of parameter groups for tree
	 * 
	 * @param sc
	 *            Service context
	 * @param level
	 *            Tree level range
	 * @return Drop down JSON object of parameter groups
	 */
	JSONArray getDropdownJson(ServiceContext sc, int level);

	/**
	 * Get parameter group sorter JSON object
	 * 
	 * @param sc
	 *            Service context
	 * @return Parameter group sorter JSON object
	 */
	@Override
	JSONArray getSorterJson(ServiceContext sc);
}
