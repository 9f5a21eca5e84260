package com.melrivex.quicksilver.base.api.impl;

import com.melrivex.quicksilver.base.api.BusinessEntityApi;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.integration.annotation.Api;

import java.util.UUID;

/**
 * 接口实现类
 *
 * @param <T> DO
 */
public class BusinessEntityApiImpl<T extends BusinessEntityModel> extends EntityApiImpl<T> implements BusinessEntityApi<T> {

	/**
	 * Unit id and model class go straight to EntityApiImpl; this class adds only submit.
	 */
	public BusinessEntityApiImpl(UUID unitId, Class<T> modelClass) {
		super(unitId, modelClass);
	}

	/**
	 * Exposed under the path "submit" with no declared input or output fields.
	 */
	@Override
	@Api(path="submit",input={},output={})
	public JsonResult submit(ApiContext ac) {
		return null;
	}

}
