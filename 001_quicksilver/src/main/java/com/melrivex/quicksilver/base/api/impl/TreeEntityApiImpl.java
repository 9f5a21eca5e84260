/*
 * Binds TreeEntityApi to EntityApiImpl and adds no behaviour; the constructor only passes the unit
 * id and model class upward.
 */
package com.melrivex.quicksilver.base.api.impl;

import com.melrivex.quicksilver.base.api.TreeEntityApi;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.util.UUID;

/**
 * 接口实现类
 *
 * @param <T> DO
 */
public class TreeEntityApiImpl<T extends TreeEntityModel> extends EntityApiImpl<T> implements TreeEntityApi<T> {

	public TreeEntityApiImpl(UUID unitId, Class<T> modelClass) {
		super(unitId, modelClass);
	}

}
