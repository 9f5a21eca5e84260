/*
 * Turns tree requests into calls on the unit's TreeEntityService, obtained from the Registry by
 * unit id. Both parent-based reads prepare their arguments the same way: read parentId, levels and
 * filtered from the request, and when filtered, use the unit's business filter SQL as a where
 * clause if the unit has one. The fruit variant repeats that lookup for the fruit unit and passes
 * both clauses on. Each method returns the service's JSONArray under the key data.
 */
package com.melrivex.quicksilver.base.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeEntityActionImpl<T extends TreeEntityModel> extends EntityActionImpl<T> implements TreeEntityAction<T> {
  public TreeEntityActionImpl(UUID unitId, Class<T> modelClass) {
    super(unitId, modelClass);
  }

  private TreeEntityService<T> getService() {
    return (TreeEntityService<T>) Registry.getService(getUnitId());
  }

  @Override
  public DataResult getTreeData(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DaoContext dc = ac.getDaoContext();
    JSONObject args = ac.getArguments();
    // A missing parentId yields null, passed to the service as is; levels defaults to 2, and
    // filtering stays on unless the request sets filtered to false.
    UUID parentId = JsonUtil.getUuid(args, "parentId", null);
    int levels = JsonUtil.getInt(args, "levels", 2);
    boolean filtered = JsonUtil.getBoolean(args, "filtered", true);
    // where stays null when filtering is off or the unit has no filter SQL, and that null is what
    // getTreeJson receives.
    String where = null;
    if (filtered) {
      UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
      if (unit.hasBusinessFilterSql()) {
        where = unit.getBusinessFilterSql();
      }
    }
    JSONArray data = getService().getTreeJson(sc, parentId, levels, where);
    return new DataResult().put("data", data);

  }

  @Override
  public DataResult getTreeDataById(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    // No filter lookup here: only the listed ids go to getTreeJson.
    JSONArray data = getService().getTreeJson(sc, entityIds);
    return new DataResult().put("data", data);
  }

  @Override
  public DataResult getTreeDataWithFruits(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DaoContext dc = ac.getDaoContext();
    JSONObject args = ac.getArguments();
    UUID parentId = JsonUtil.getUuid(args, "parentId", null);
    int levels = JsonUtil.getInt(args, "levels", 2);
    boolean filtered = JsonUtil.getBoolean(args, "filtered", true);
    // fruitUnitId and relationField are read without defaults, unlike the other arguments;
    // keepEmptyBranch defaults to false.
    UUID fruitUnitId = JsonUtil.getUuid(args, "fruitUnitId");
    String relationField = JsonUtil.getString(args, "relationField");
    boolean fruitFiltered = JsonUtil.getBoolean(args, "fruitFiltered", true);
    boolean keepEmptyBranch = JsonUtil.getBoolean(args, "keepEmptyBranch", false);
    String where = null;
    String fruitWhere = null;
    if (filtered) {
      UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
      if (unit.hasBusinessFilterSql()) {
        where = unit.getBusinessFilterSql();
      }
    }
    if (fruitFiltered) {
      // The fruit filter comes from the fruit unit's own record, not this unit's, so each side of
      // the tree follows its own rule.
      UnitModel unit = UnitHome.getDao().getItem(dc, fruitUnitId);
      if (unit.hasBusinessFilterSql()) {
        fruitWhere = unit.getBusinessFilterSql();
      }
    }
    JSONArray data = getService().getTreeJsonWithFruits(sc, parentId, levels, where, fruitUnitId, relationField, fruitWhere, keepEmptyBranch);
    return new DataResult().put("data", data);
  }
}
