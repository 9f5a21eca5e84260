package com.melrivex.quicksilver.base.service;

/**
 * 所有业务逻辑服务类都将直接或间接继承 {@link BaseService} 接口。
 * <p>
 * BaseService 不定义方法，仅用于标记所有业务逻辑服务类接口，除 BaseService 以外的其他服务接口的详细说明可参见接口类的文档。
 * </p>
 *
 */
public interface BaseService {
}
