/*
 * Serves chart catalog entries, which form a tree, by binding the generic tree service to the
 * catalog unit and model. It flattens the catalog into a dropdown list and guards the deletion of
 * built-in entries.
 */
package com.melrivex.quicksilver.chart.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartCatalogHome;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;
import com.melrivex.quicksilver.chart.service.ChartCatalogService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图表分类服务实现类
 */
public class ChartCatalogServiceImpl extends TreeEntityServiceImpl<ChartCatalogModel> implements ChartCatalogService {
    /**
     * 构造方法
     */
    public ChartCatalogServiceImpl() {
        super(ChartCatalogHome.UNIT_ID, ChartCatalogModel.class);
    }

    /**
     * 获取下拉列表项JSON
     * <p>将图表分类显示为树形结构
     * @param sc 服务器上下文
     * @return 图表分类列表的JSON串
     */
    @Override
    public JSONArray getDropdownJson(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        // Only the ID, name and level are read. The FTreeLevel > 0 filter drops rows at level 0 or
        // below, and ordering by FTreeSerial returns the rest in tree serial order, so each item's
        // level matches its position in the tree.
        String[] select = new String[] {"FId", "FName", "FTreeLevel"};
        String where = "FTreeLevel > 0";
        String[] order = new String[] {"FTreeSerial"};
        for (ChartCatalogModel group : ChartCatalogHome.getDao().getItems(dc, select, where, order)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", group.getId());
            JsonUtil.put(item, "text", group.getName());
            JsonUtil.put(item, "level", group.getTreeLevel());
            json.put(item);
        }
        return json;
    }

    /**
     * 删除
     * @param sc 服务器上下文
     * @param entityId 实体ID
     * @throws BusinessException _Qs.ChartCatalog.CannotDeleteBuiltin_：内置分组不能删除
     */
    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        //《XXX》属于内置分组，不能删除
        DaoContext dc = sc.getDaoContext();
        // The stored row is loaded before deleting, so a built-in entry is rejected with a
        // business error and super.delete is never reached for it.
        ChartCatalogModel model = ChartCatalogHome.getDao().getItem(dc, entityId);
        if (model.isBuiltin())
            throw new BusinessException("Qs.ChartCatalog.CannotDeleteBuiltin");
        super.delete(sc, entityId);
    }
}
