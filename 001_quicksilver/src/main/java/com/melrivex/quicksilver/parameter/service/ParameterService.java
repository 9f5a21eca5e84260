package com.melrivex.quicksilver.parameter.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;

import org.json.JSONObject;

/**
 * The service interface for parameter
 */
public interface ParameterService extends BaseService {
	/**
	 * Initialize parameters
	 * 
	 * @param sc
	 *            Service context
	 */
	void initialize(ServiceContext sc);

	/**
	 * Get JSON object for displaying and editing parameters
	 * 
	 * @param sc
	 *            Service context
	 * @param isUser
	 *            Whether to get user parameters (false for system parameters)
	 * @return parameter JSON object
	 */
	JSONObject getEditJson(ServiceContext sc, boolean isUser);

	/**
	 * Set a user parameter
	 * 
	 * @param sc
	 *            Service context
	 * @param code
	 *            Parameter code
	 * @param value
	 *            Parameter value
	 */
	void setUserParameter(ServiceContext sc, String code, String value);

	/**
	 * Set user parameters
	 * 
	 * @param sc
	 *            Service context
	 * @param data
	 *            JSON object for user parameter data
	 */
	void setUserParameters(ServiceContext sc, JSONObject data);

	/**
	 * Set a system parameter
	 * 
	 * @param sc
	 *            Service context
	 * @param code
	 *            Parameter code
	 * @param value
	 *            Parameter value
	 */
	void setSystemParameter(ServiceContext sc, String code, String value);

	/**
	 * Set system parameters
	 * 
	 * @param sc
	 *            Service context
	 * @param data
	 *            JSON object for system parameter data
	 */
	void setSystemParameters(ServiceContext sc, JSONObject data);

	/**
	 * Delete a user parameter (which use the default system parameter)
	 * 
	 * @param sc
	 *            Service context
	 * @param code
	 *            Parameter code
	 */
	void deleteUserParameter(ServiceContext sc, String code);

	/**
	 * Get SQL text of system parameter values
	 * 
	 * @param sc
	 *            Service context
	 * @return SQL text of system parameter values
	 */
	String getSystemParameterSqlText(ServiceContext sc);
}
