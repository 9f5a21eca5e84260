/*
 * Keeps a list color and its stored query condition in step. Create, update and delete first
 * insert or remove the condition row, then run the inherited entity operation, then clear the
 * caches named qs_listcolor and qs_list. The condition arrives as a JSON array under the entity
 * key condition, and the key returned by the condition DAO becomes the color's condition id.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ListColorHome;
import com.melrivex.quicksilver.layout.dao.ListColorDao;
import com.melrivex.quicksilver.layout.model.ListColorModel;
import com.melrivex.quicksilver.layout.service.ListColorService;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.model.ConditionModel;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 视图列表颜色的业务逻辑实现类
 */
public class ListColorServiceImpl extends EntityServiceImpl<ListColorModel> implements ListColorService {
    /**
     * 业务逻辑层
     */
    public ListColorServiceImpl() {
        super(ListColorHome.UNIT_ID, ListColorModel.class);
    }

    @Override
    public UUID create(ServiceContext sc, ListColorModel entity) {
        // The condition is saved first so its new key, or null when none is given, is set on the
        // entity before the inherited create persists it.
        entity.setConditionId(this.saveCondition(sc, entity));
        UUID listColorId = super.create(sc, entity);
        CacheHome.getCache("qs_listcolor").clear();
        CacheHome.getCache("qs_list").clear();
        return listColorId;
    }

    @Override
    public void update(ServiceContext sc, UUID listColorId, ListColorModel entity) {
        // The old condition is found through the stored record, not the incoming entity, and
        // removed before a new one is saved, so an update without a condition leaves the condition
        // id null.
        this.deleteCondition(sc, listColorId);
        entity.setConditionId(this.saveCondition(sc, entity));
        super.update(sc, listColorId, entity);
        CacheHome.getCache("qs_listcolor").clear();
        CacheHome.getCache("qs_list").clear();
    }

    @Override
    public void delete(ServiceContext sc, UUID listColorId) {
        this.deleteCondition(sc, listColorId);
        super.delete(sc, listColorId);
        CacheHome.getCache("qs_listcolor").clear();
        CacheHome.getCache("qs_list").clear();
    }

    /**
     * 保存列表颜色的查询条件
     *
     * @param sc     上下文参数
     * @param entity 列表颜色的数据对象
     * @return 查询条件的主键值
     */
    private UUID saveCondition(ServiceContext sc, ListColorModel entity) {
        DaoContext dc = sc.getDaoContext();
        // An empty array counts as none: nothing is inserted and null is returned.
        JSONArray json = (JSONArray) entity.get("condition");
        if (json != null && json.length() > 0) {
            ConditionModel condition = new ConditionModel(entity.getUnitId(), json);
            return ConditionHome.getDao().insert(dc, condition);
        } else {
            return null;
        }
    }

    /**
     * 删除列表颜色的查询条件
     *
     * @param sc          上下文参数
     * @param listColorId 列表颜色的主键
     */
    private void deleteCondition(ServiceContext sc, UUID listColorId) {
        DaoContext dc = sc.getDaoContext();
        ListColorDao dao = ListColorHome.getDao();
        ListColorModel entity = dao.getItem(dc, listColorId);
        UUID conditionId = entity.getConditionId();
        // A color stored without a condition has nothing to remove.
        if (conditionId != null) {
            ConditionHome.getDao().delete(dc, conditionId);
        }
    }
}
