package com.melrivex.quicksilver.layout.service;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ListFilterModel;

import java.util.UUID;

import org.json.JSONArray;

/**
 * Builds parameterized SQL from the unit's list filter named by code plus its arguments.
 */
public interface ListFilterService extends EntityService<ListFilterModel> {
	ParamSql getFilterSql(ServiceContext sc, UUID unitId, String code, JSONArray args);
}
