/*
 * Declares how query conditions become SQL and JSON. It builds a ParamSql where clause from either
 * a stored condition id or an in-memory ConditionModel. It also yields condition JSON for a unit,
 * list-color JSON and unit-level JSON. Each call takes a ServiceContext first.
 */
package com.melrivex.quicksilver.query.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.model.ConditionModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询条件业务接口
 *
 */
public interface ConditionService extends BaseService {

	ParamSql getSqlWhere(ServiceContext serviceContext, UUID conditionId);

	/**
	 * Accepts a ConditionModel built in memory, for example from JSON items.
	 */
	ParamSql getSqlWhere(ServiceContext serviceContext, ConditionModel condition);

	JSONObject getJson(ServiceContext serviceContext, UUID unitId, UUID conditionId);

	JSONArray getJsonForListColor(ServiceContext sc, UUID unitId, UUID conditionId);

	JSONObject getUnitJson(ServiceContext sc, UUID unitId);

}
