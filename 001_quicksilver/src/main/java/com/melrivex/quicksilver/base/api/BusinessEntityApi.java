/*
 * Extends the entity operations with submit, which reads its input from an ApiContext and answers
 * with a JsonResult.
 */
package com.melrivex.quicksilver.base.api;

import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.JsonResult;

/**
 * 提供给外部使用的业务接口。
 *
 * @param <T> DO
 */
public interface BusinessEntityApi<T extends BusinessEntityModel> extends EntityApi<T> {
	public JsonResult submit(ApiContext ac);
}
