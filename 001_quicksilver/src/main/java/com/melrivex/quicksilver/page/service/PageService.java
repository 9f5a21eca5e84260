package com.melrivex.quicksilver.page.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面服务接口
 */
public interface PageService extends EntityService<PageModel> {
    /**
     * 获取页面的客户端 JSON 数据
     *
     * @param sc     服务上下文
     * @param pageId 页面编号
     * @return 页面的客户端 JSON 数据
     */
    JSONObject getClientItemJson(ServiceContext sc, UUID pageId);

    /**
     * 根据实体单元新增后生成页面
     *
     * @param sc         服务上下文
     * @param entityUnit 实体单元
     */
    void processOnEntityUnitCreate(ServiceContext sc, UnitModel entityUnit);

    /**
     * 根据实体单元修改后修改页面
     *
     * @param sc         服务上下文
     * @param oldUnit    旧的实体单元
     * @param newUnit    新的实体单元
     */
    void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit);

    /**
     * 获取从页面生成从页面列表的 JSON 数据
     *
     * @param sc         服务上下文
     * @param relationId 关系编号
     * @return 列表 JSON 数据
     */
    JSONArray getSlavePageGenerationListDataJson(ServiceContext sc, UUID relationId);

    /**
     * 从页面生成从页面
     *
     * @param sc          服务上下文
     * @param relationIds 关系编号
     * @param editables 各从页面是否可编辑
     */
    void generateSlavePage(ServiceContext sc, UUID[] relationIds, boolean[] editables);

    /**
     * Builds SQL text for the given page; includePageInsert chooses whether the page row itself is
     * exported.
     */
    String getPageSql(ServiceContext sc, UUID pageId, boolean includePageInsert);

    /**
     * Returns the slave pages of unitId as one JSON object; isMobile is passed in by the
     * caller rather than read from the context.
     */
    JSONObject getSlavePagesJson(ServiceContext sc, UUID unitId, boolean isMobile);

    /**
     * Shows only the ids in slavePageIds, in array order, among unitId's slave pages for isMobile.
     */
    void setVisibleSlavePages(ServiceContext sc, UUID unitId, boolean isMobile, UUID[] slavePageIds);

    /**
     * Full script for one client kind and language; the mobile flag is part of the request.
     */
    ScriptResult getFullScript(ServiceContext sc, boolean isMobile, String language);
}
