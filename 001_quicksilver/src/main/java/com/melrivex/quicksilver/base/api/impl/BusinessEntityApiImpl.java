package com.melrivex.quicksilver.base.api.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.api.BusinessEntityApi;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.service.BusinessEntityService;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.integration.annotation.Api;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 接口实现类
 *
 * @param <T> DO
 */
@SuppressWarnings("unchecked")
public class BusinessEntityApiImpl<T extends BusinessEntityModel> extends EntityApiImpl<T> implements BusinessEntityApi<T> {

	/**
	 * Unit id and model class go straight to EntityApiImpl; this class adds only submit.
	 */
	public BusinessEntityApiImpl(UUID unitId, Class<T> modelClass) {
		super(unitId, modelClass);
	}

	/**
	 * Exposed under the path "submit" with no declared input or output fields. Submits the entity
	 * "entityId" (saving "data" first when given) into the workflow "workflowCode", or the unit's
	 * default one, and answers with the new "processId".
	 */
	@Override
	@Api(path="submit",input={},output={})
	public JsonResult submit(ApiContext ac) {
		JSONObject args = ac.getRequestJson();
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		T data = JsonUtil.getObject(args, "data", null, this.getModelClass());
		String workflowCode = JsonUtil.getString(args, "workflowCode", null);
		UUID processId = ((BusinessEntityService<T>) this.getService()).submit(ac.getServiceContext(), entityId, data, workflowCode);
		return new JsonResult().put("processId", processId);
	}

}
