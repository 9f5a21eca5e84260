/*
 * Declares the entity operations: report the unit id and model class, and serve item, list,
 * create, update and delete requests, each reading an ApiContext and returning a JsonResult.
 */
package com.melrivex.quicksilver.base.api;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;

import java.util.UUID;

/**
 * 提供给外部使用的业务接口。
 *
 * @param <T> DO
 */
public interface EntityApi<T extends EntityModel> extends BaseApi {

	public UUID getUnitId();
	
	public Class<T> getModelClass();
	
	public JsonResult getItem(ApiContext ac);
	public JsonResult getList(ApiContext ac);
	public JsonResult create(ApiContext ac);
	public JsonResult update(ApiContext ac);
	public JsonResult delete(ApiContext ac);
}
