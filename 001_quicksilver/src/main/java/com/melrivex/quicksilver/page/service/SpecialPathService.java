package com.melrivex.quicksilver.page.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.SpecialPathModel;

import org.json.JSONArray;

/**
 * 特殊路径服务接口
 */
public interface SpecialPathService extends EntityService<SpecialPathModel> {
    /**
     * 判断路径是否可直接访问
     *
     * @param sc   服务上下文
     * @param path 路径
     * @return 路径是否可直接访问
     */
    boolean isJspDirectlyAccessible(ServiceContext sc, String path);

    /**
     * 判断路径是否不需要登录
     *
     * @param sc   服务上下文
     * @param path 路径
     * @return 路径是否不需要登录
     */
    boolean isBypassSession(ServiceContext sc, String path);

    /**
     * 获取特殊路径设置
     *
     * @param sc 服务上下文
     * @return 特殊路径设置
     */
    JSONArray getConfigJson(ServiceContext sc);

    /**
     * 保存特殊路径设置的更改
     *
     * @param sc    服务上下文
     * @param items 设置集合
     */
    void save(ServiceContext sc, SpecialPathModel[] items);

    /**
     * 获取完整的脚本内容
     *
     * @param sc       服务上下文
     * @param language 语言
     * @return 脚本
     */
    ScriptResult getFullScript(ServiceContext sc, String language);
}
