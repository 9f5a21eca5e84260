package com.melrivex.quicksilver.base.api.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.api.EntityApi;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.annotation.ApiAttribute;
import com.melrivex.quicksilver.registry.Registry;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口实现类
 * <p>
 * The open API of an entity unit: read one entity, list entities, create, update and delete, each
 * under the unit's API path (e.g. "qs/user/getItem"). Registry uses it for entity units that name
 * no Api class of their own. The calls go through the unit's service with the caller's
 * ServiceContext, so the caller's privileges apply.
 *
 * @param <T> DO
 */
@SuppressWarnings("unchecked")
public class EntityApiImpl<T extends EntityModel> extends BaseApiImpl implements EntityApi<T> {
	/**
	 * The service is looked up from Registry by this id on every call.
	 */
	private UUID unitId = null;
	private Class<T> modelClass = null;

	public EntityApiImpl(UUID unitId, Class<T> modelClass) {
		this.unitId = unitId;
		this.modelClass = modelClass;
	}

	@Override
	public UUID getUnitId() {
		return this.unitId;
	}

	@Override
	public Class<T> getModelClass() {
		return this.modelClass;
	}

	/**
	 * The unit's service.
	 */
	protected EntityService<T> getService() {
		return (EntityService<T>) Registry.getService(this.unitId);
	}

	/**
	 * The entity "entityId", with only the fields "fieldNames" when they are given, as "data".
	 */
	@Override
	@Api(path = "getItem", input = {
			@ApiAttribute(name = "entityId", type = "uuid", required = true),
			@ApiAttribute(name = "fieldNames", type = "string[]")
	}, output = {
			@ApiAttribute(name = "data", type = "object", required = true)
	})
	public JsonResult getItem(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		String[] fields = JsonUtil.getStringArray(args, "fieldNames", false);
		T entity = this.getService().getItem(sc, entityId, fields);
		return new JsonResult().put("data", entity.toJsonObject());
	}

	/**
	 * The entities that getListWhere lets through, with only the fields "fieldNames" when they are
	 * given, as "records", and their count as "count".
	 */
	@Override
	@Api(path = "getList", input = {
			@ApiAttribute(name = "fieldNames", type = "string[]")
	}, output = {
			@ApiAttribute(name = "records", type = "object[]", required = true),
			@ApiAttribute(name = "count", type = "int", required = true)
	})
	public JsonResult getList(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		String[] fields = JsonUtil.getStringArray(args, "fieldNames", false);
		ParamSql where = this.getListWhere(ac);
		String whereSql = ParamSql.isEmpty(where) ? null : where.getSql();
		Object[] params = ParamSql.isEmpty(where) ? new Object[0] : where.getParameterArray();
		DataSet<T> ds = this.getService().getItems(sc, fields, whereSql, null, params);
		JSONArray records = new JSONArray();
		for (T entity : ds) {
			records.put(entity.toJsonObject());
		}
		return new JsonResult().put("records", records).put("count", ds.size());
	}

	/**
	 * The condition that getList adds to its query, taking values as parameters; null for none.
	 * Units override it to narrow the list by the request's arguments.
	 */
	protected ParamSql getListWhere(ApiContext ac) {
		return null;
	}

	/**
	 * Creates an entity from "data" and answers with its new "id".
	 */
	@Override
	@Api(path = "create", input = {
			@ApiAttribute(name = "data", type = "object", required = true)
	}, output = {
			@ApiAttribute(name = "id", type = "uuid", required = true)
	})
	public JsonResult create(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		T entity = JsonUtil.getObject(args, "data", this.modelClass);
		// An id sent by the caller is not used: the service gives the new entity its own.
		entity.setId(null);
		UUID entityId = this.getService().create(sc, entity);
		return new JsonResult().put("id", entityId);
	}

	/**
	 * Updates the entity "entityId" with the fields in "data".
	 */
	@Override
	@Api(path = "update", input = {
			@ApiAttribute(name = "entityId", type = "uuid", required = true),
			@ApiAttribute(name = "data", type = "object", required = true)
	}, output = {
			@ApiAttribute(name = "id", type = "uuid", required = true)
	})
	public JsonResult update(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		T entity = JsonUtil.getObject(args, "data", this.modelClass);
		entity.setId(entityId);
		this.getService().update(sc, entityId, entity);
		return new JsonResult().put("id", entityId);
	}

	/**
	 * Deletes the entity "entityId".
	 */
	@Override
	@Api(path = "delete", input = {
			@ApiAttribute(name = "entityId", type = "uuid", required = true)
	})
	public JsonResult delete(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		this.getService().delete(sc, entityId);
		return new JsonResult();
	}
}
