/*
 * Business logic for list filters: validation rejects a second filter with the same code, and
 * getFilterSql turns a stored filter's SQL plus JSON arguments into a ParamSql for the caller's
 * unit.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ListFilterHome;
import com.melrivex.quicksilver.layout.model.ListFilterModel;
import com.melrivex.quicksilver.layout.service.ListFilterService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;

/**
 * 视图列表过滤器的业务逻辑实现类
 */
public class ListFilterServiceImpl extends EntityServiceImpl<ListFilterModel> implements ListFilterService {
    /**
     * 业务逻辑层
     */
    public ListFilterServiceImpl() {
        super(ListFilterHome.UNIT_ID, ListFilterModel.class);
    }

    @Override
    protected void validate(ServiceContext sc, UUID entityId, ListFilterModel entity) {
        super.validate(sc, entityId, entity);

        // 验证唯一性
        DaoContext dc = sc.getDaoContext();
        // A match counts as a duplicate only when creating (entityId null) or when it belongs to
        // another record, so saving a filter under its own code passes.
        ListFilterModel temp = ListFilterHome.getDao().optItem(dc, entity.getCode());
        if (temp != null && (entityId == null || !entityId.equals(temp.getId()))) {
            UnitModel unit = UnitHome.getDao().getItem(dc, ListFilterHome.UNIT_ID);
            throw new BusinessException("Qs.Entity.DuplicatedCode", new Object[]{unit.getName(), entity.getCode()});
        }
    }

    @Override
    public ParamSql getFilterSql(ServiceContext sc, UUID unitId, String code, JSONArray args) {
        DaoContext dc = sc.getDaoContext();
        ListFilterModel filter = ListFilterHome.getDao().getItem(dc, code);
        // The filter is looked up by code alone, so its unit is checked against the requested one
        // before its SQL is handed out.
        if (!filter.getUnitId().equals(unitId)) {
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            throw new BusinessException("Qs.ListFilter.UnitNotMatch", new Object[]{unit.getName(), code});
        }

        if (args == null || args.length() == 0) {
            return new ParamSql(filter.getSql());
        } else {
            Object[] array = new Object[args.length()];
            for (int i = 0; i < array.length; i++) {
                array[i] = JsonUtil.get(args, i);
                // Each argument is tried as a date; if the conversion throws, the value read from
                // the JSON array is kept as it is, and either way each argument stays at its
                // position in the array.
                try {
                    array[i] = Cast.toDate(array[i], true);
                } catch (Throwable e) {
                }
            }
            return new ParamSql(filter.getSql(), array);
        }
    }
}
