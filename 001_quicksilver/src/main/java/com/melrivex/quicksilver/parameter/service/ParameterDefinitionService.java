package com.melrivex.quicksilver.parameter.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;

import org.json.JSONArray;

/**
 * The service interface for parameter definition
 */
public interface ParameterDefinitionService extends EntityService<ParameterDefinitionModel> {
	/**
	 * Get parameter definition sorter JSON object
	 * 
	 * @param sc
	 *            Service context
	 * @return Parameter definition sorter JSON object
	 */
	JSONArray getSorterJson(ServiceContext sc);

	/**
	 * Get SQL text of parameter groups and parameter definitions
	 * 
	 * @param sc
	 *            Service context
	 * @return SQL text of parameter groups and parameter definitions
	 */
	String getSqlText(ServiceContext sc);
}
