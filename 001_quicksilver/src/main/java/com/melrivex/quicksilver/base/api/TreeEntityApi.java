package com.melrivex.quicksilver.base.api;

import com.melrivex.quicksilver.base.model.TreeEntityModel;

/**
 * 提供给外部使用的业务接口。
 *
 * @param <T> DO
 */
public interface TreeEntityApi<T extends TreeEntityModel> extends EntityApi<T> {

}
