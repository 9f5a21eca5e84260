/*
 * Reads tree-shaped entity tables in which a row's descendants are the rows whose FTreeSerial
 * starts with its serial, and FTreeLevel gives each row's depth. Tree fetches and fruit fetches
 * both filter through getTreeWhere, which needs the outer table aliased as A. When a tree fetch
 * has a depth limit, it first queries which rows at the cutoff level have children and then flags
 * those rows through CheckBranchCallback.
 */
package com.melrivex.quicksilver.base.dao.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.RowCallback;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TreeEntityDaoImpl<T extends TreeEntityModel> extends EntityDaoImpl<T> implements TreeEntityDao<T>{
  public TreeEntityDaoImpl(UUID unitId, Class<T> modelClass) {
    super(unitId, modelClass);
  }
  
  /**
   * Looks the row up by exact serial and never returns null: a miss throws SystemException
   * carrying the unit's name and the serial.
   */
  @Override
  public T getItemByTreeSerial(DaoContext dc, String treeSerial) {
    T item = getItem(dc, null, "FTreeSerial = ?", treeSerial);
    if(item == null) {
      String unitName = UnitHome.getDao().getItem(dc, getUnitId()).getName();
      throw new SystemException("Qs.Entity.NotExistByTreeSerial", new Object[]{unitName, treeSerial});
    }
    return item;
  }
  
  @Override
  public DataSet<T> getItemsForTree(DaoContext dc, UUID parentId, int levels, String where) {
    return getItemsForTree(dc, parentId, levels, new ParamSql(where));
  }
  
  /**
   * Returns the rows under parent, or the whole tree when parentId is null, in serial order so
   * nodes follow their ancestors; levels above 0 limits depth below the parent.
   */
  @Override
  public DataSet<T> getItemsForTree(DaoContext dc, UUID parentId, int levels, ParamSql where) {
    final UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
    final String target = UnitHome.getDao().getFetchTarget(dc, getUnitId());
    final T parent = parentId == null ? null : getItem(dc, parentId);
    
    RowCallback<T> callback = null;
    // Rows at the depth cutoff may have children that are not fetched, and this query finds them.
    // Example: a parent at level 2 with levels 3 gives cutoff level 5.
    if(levels > 0) {
      String table = unit.getTable();
      String keyField = unit.getKeyField();
      
      int parentLevel = parent == null ? 0 : parent.getTreeLevel();
      ParamSql ps = new ParamSql();
      ps.add(" select " + keyField + " from " + table + " A");
      ps.add(" where FTreeLevel = " + (parentLevel + levels));
      ps.add(" and exists (");
      ps.add(" select 1 from " + table);
      ps.add(" where " + keyField + " <> A." + keyField);
      // A row counts as a branch when some other row's serial starts with its own and that row
      // meets the same where filter and, for slave units, has the same master.
      ps.add(" and locate(A.FTreeSerial, FTreeSerial) = 1");
      if(unit.isSlaveUnit()) {
        String masterField = unit.getMasterField();
        ps.add(" and " + masterField + " = A." + masterField);
      }
      if(!ParamSql.isEmpty(where)) ps.add(" and (").add(where).add(")");
      ps.add(" )");
      if(parent != null) ps.add(" and locate(?, FTreeSerial) = 1").addParameters(parent.getTreeSerial());
      if(unit.hasUnitFilterSql()) ps.add(" and (" + unit.getUnitFilterSql() + ")");
      List<UUID> branchIds = getExecutor().getUuidList(ps.getSql(), ps.getParameters());
      // Without a depth limit the callback stays null and no row is flagged.
      callback = new CheckBranchCallback(keyField, branchIds);
    }

    ParamSql ps = new ParamSql();
    ps.add(" select * from " + target + " A");
    ps.add(" where ").add(getTreeWhere(dc, parent, levels, where));
    ps.add(" order by FTreeSerial");
    
    return getExecutor().getDataSet(getModelClass(), callback, ps.getSql(), ps.getParameters());
  }
  
  @Override
  public DataSet<?> getFruitItems(DaoContext dc, UUID parentId, int levels, String where, UUID subUnitId, String relationField, String subWhere) {
    ParamSql psWhere = new ParamSql(where);
    ParamSql psSubWhere = new ParamSql(subWhere);
    return getFruitItems(dc, parentId, levels, psWhere, subUnitId, relationField, psSubWhere);
  }
  
  /**
   * Returns rows of the sub unit whose relationField points at a node selected by getTreeWhere or,
   * when parentId is given, at the parent itself, which getTreeWhere leaves out. Results are
   * sorted by the index field when the sub unit supports sorting, and by the name field otherwise.
   */
  @Override
  public DataSet<?> getFruitItems(DaoContext dc, UUID parentId, int levels, ParamSql where, UUID subUnitId, String relationField, ParamSql subWhere) {
    UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
    UnitModel subUnit = UnitHome.getDao().getItem(dc, subUnitId);
    String target = UnitHome.getDao().getFetchTarget(dc, subUnitId);
    T parent = parentId == null ? null : getItem(dc, parentId);
    
    ParamSql ps = new ParamSql();
    ps.add("select * from " + target + " where (" + relationField + " in (");
    ps.add(" select " + unit.getKeyField() + " from " + unit.getTable() + " A");
    ps.add(" where ").add(getTreeWhere(dc, parent, levels, where));
    ps.add(")");
    if(parentId != null) ps.add(" or " + relationField + " = ?").addParameters(parentId);
    ps.add(")");
    if(!ParamSql.isEmpty(subWhere)) ps.add(" and ").add(subWhere);
    if(subUnit.hasUnitFilterSql()) ps.add(" and (" + subUnit.getUnitFilterSql() + ")");
    ps.add(" order by " + (subUnit.supportSort() ? subUnit.getIndexField() : subUnit.getNameField()));
    
    return getExecutor().getDataSet(ps.getSql(), ps.getParameterArray());
  }
  
  /**
   * Builds the node filter shared by both fetches and needs the outer table aliased as A. Rows at
   * level 0 are dropped. The where filter keeps a row when it or any row beneath it matches, so
   * ancestors of matches stay in the result. A levels value above 0 caps depth at the parent's
   * level plus levels.
   */
  protected ParamSql getTreeWhere(DaoContext dc, T parent, int levels, ParamSql where) {
    UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
    int parentLevel = parent == null ? 0 : parent.getTreeLevel();
    
    ParamSql ps = new ParamSql("FTreeLevel > 0");
    if(!ParamSql.isEmpty(where)) {
      String masterField = unit.getMasterField();
      ps.add(" and exists (select * from " + unit.getTable());
      ps.add(" where locate(A.FTreeSerial, FTreeSerial) = 1 and (").add(where).add(")");
      if(unit.isSlaveUnit()) ps.add(" and " + masterField + " = A." + masterField);
      ps.add(")");
    }    
    if(levels > 0) ps.add(" and FTreeLevel <= " + (parentLevel + levels));
    // Appending the dot excludes the parent's own row, so only rows whose serial continues past
    // the parent's serial and a dot match.
    if(parent != null) ps.add(" and locate('" + parent.getTreeSerial() + ".', FTreeSerial) = 1");
    if(parent != null && unit.isSlaveUnit()) ps.add(" and " + unit.getMasterField() + " = ?").addParameters(parent.getUuid(unit.getMasterField()));
    if(unit.hasUnitFilterSql()) ps.add(" and (" + unit.getUnitFilterSql() + ")");
    return ps;
  }
  
  @Override
  public void refreshTreeSerial(DaoContext dc) {
    UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
    // Passes the unit's column names to the executor as one statement; for non-slave units the
    // master argument becomes the bare word null, because concatenating a null reference yields
    // that text.
    String sql = "java refreshSerial('" + unit.getTable() + "',"
        + (unit.isSlaveUnit() ? "'" + unit.getMasterField() + "'" : null) + ",'"
        + unit.getKeyField() + "','" + unit.getParentField() + "','" + unit.getIndexField() + "','"
        + unit.getTreeLevelField() + "','" + unit.getTreeSerialField() + "')";
    getExecutor().execute(sql);
  }
  
  /**
   * The prefix match includes the entity's own row, so the result is at least its own level; for
   * slave units only rows with the entity's master value are counted.
   */
  @Override
  public int getMaxDescendantLevel(DaoContext dc, UUID entityId) {
    UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
    T item = getItem(dc, entityId);
    String treeSerial = item.getTreeSerial();
        
    String sql = " select max(" + unit.getTreeLevelField() + ") from " + unit.getTable()
              + " where locate('" + treeSerial + "', " + unit.getTreeSerialField() + ") = 1";
    if(!unit.isSlaveUnit()) return getExecutor().getInt(sql);
    
    sql += " and " + unit.getMasterField() + " = ?";
    UUID masterId = item.getUuid(unit.getMasterField());
    return getExecutor().getInt(sql, masterId);
  }
  
  
  /**
   * Copies the branch ids into a set for per-row lookup and puts VIsBranch true on listed rows,
   * leaving the other rows untouched.
   */
  private class CheckBranchCallback implements RowCallback<T> {
    private String keyField;
    private Set<UUID> branchIds;
    private CheckBranchCallback(String keyField, List<UUID> branchIds) {
      this.keyField = keyField;
      this.branchIds = SetUtil.toSet(branchIds);
    }
    
    @Override
    public T process(T row) {
      if(branchIds.contains(row.getUuid(keyField))) {
        row.put("VIsBranch", true);
      }
      return row;
    }
  }

}
