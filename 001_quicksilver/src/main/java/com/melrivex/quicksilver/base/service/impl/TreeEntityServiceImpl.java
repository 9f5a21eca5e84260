/*
 * Adds tree behaviour to the generic entity service for one unit. After create, update and
 * saveIndex it asks the unit's DAO to refresh tree serials. It also turns flat rows into nested
 * JSON for tree widgets. The getTreeJson overloads do the following in order: build an optional
 * filter, load rows through getItemsForTree, and hand them to the recursive fillJson, which nests
 * rows by tree level. getTreeJsonWithFruits then hangs rows of a second unit as leaf items under
 * matching nodes and can prune branches left empty. validate rejects self-parenting, cycles and
 * trees deeper than the unit allows.
 */
package com.melrivex.quicksilver.base.service.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.util.TreeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeEntityServiceImpl<T extends TreeEntityModel> extends EntityServiceImpl<T> implements TreeEntityService<T> {
    /**
     * Marks leaf items taken from the fruit unit; removeEmptyBranch keeps any item carrying this
     * iconType.
     */
    private static final String ICONTYPE_ITEM = "item";

    public TreeEntityServiceImpl(UUID unitId, Class<T> modelClass) {
        super(unitId, modelClass);
    }

    /**
     * Looks up the DAO registered for this unit; the unchecked cast expects the registry to hold a
     * TreeEntityDao for it.
     */
    @SuppressWarnings("unchecked")
    private TreeEntityDao<T> getDao() {
        return (TreeEntityDao<T>) Registry.getDao(getUnitId());
    }

    @Override
    public UUID create(ServiceContext sc, T entity) {
        DaoContext dc = sc.getDaoContext();
        // A missing FIndex defaults to 999999 before the insert. The serial refresh must run after
        // super.create so the new row is included.
        if (!entity.containsKey("FIndex")) {
            entity.put("FIndex", 999999);
        }
        UUID id = super.create(sc, entity);
        this.getDao().refreshTreeSerial(dc);
        return id;
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, T entity) {
        DaoContext dc = sc.getDaoContext();
        // The update may change parent or position, so serials are refreshed after it is written.
        super.update(sc, entityId, entity);
        this.getDao().refreshTreeSerial(dc);
    }

    @Override
    public JSONArray getTreeJson(ServiceContext sc, UUID parentId, int levels, String where) {
        // No filler, so each item holds only id, text and the children or isBranch keys.
        return this.getTreeJson(sc, parentId, levels, where, null);
    }

    @Override
    public JSONArray getTreeJson(ServiceContext sc, UUID parentId, int levels, String where,
            TreeItemJsonFiller filler) {
        DaoContext dc = sc.getDaoContext();
        List<ParamSql> psList = new ArrayList<>();
        // The caller's where and the read-privilege condition are joined into one clause; an empty
        // where adds nothing.
        if (!StringUtil.isEmpty(where)) {
            psList.add(new ParamSql(where));
        }
        // Use the privilege table.
        if (UnitHome.getDao().getItem(dc, this.getUnitId()).isTreeCheckPrivilege()) {
            psList.add(this.getWhereSql(sc, PrivilegeTypeHome.READ));
        }
        ParamSql psWhere = SqlUtil.join(psList);

        // Rows must come back with each node followed by its descendants, because fillJson nests
        // purely by row order and level.
        DataSet<T> ds = this.getDao().getItemsForTree(dc, parentId, levels, psWhere);

        JSONArray json = new JSONArray();
        this.fillJson(sc, json, ds, 0, filler);
        return json;
    }

    @Override
    public JSONArray getTreeJson(ServiceContext sc, DataSet<T> ds) {
        return this.getTreeJson(sc, ds, null);
    }

    @Override
    public JSONArray getTreeJson(ServiceContext sc, DataSet<T> ds, TreeItemJsonFiller filler) {
        JSONArray json = new JSONArray();
        this.fillJson(sc, json, ds, 0, filler);
        return json;
    }

    /**
     * Fruit items take id and text from the fruit unit's key and name fields, and never get
     * children or isBranch.
     */
    private JSONObject getFruitItemJson(UnitModel fruitUnit, Record r) {
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "id", r.getUuid(fruitUnit.getKeyField()));
        JsonUtil.put(item, "text", r.getString(fruitUnit.getNameField()));
        JsonUtil.put(item, "iconType", ICONTYPE_ITEM);
        return item;
    }

    @Override
    public JSONArray getTreeJsonWithFruits(ServiceContext sc, UUID parentId, int levels, String where,
            UUID fruitUnitId, String relationField, String fruitWhere, boolean keepEmptyBranch) {
        DaoContext dc = sc.getDaoContext();
        // Here the where string goes straight to the DAO, and fillJson runs without a filler.
        DataSet<T> ds = this.getDao().getItemsForTree(dc, parentId, levels, where);

        JSONArray json = new JSONArray();
        this.fillJson(sc, json, ds, 0, null);

        // Fill the map
        Map<UUID, JSONObject> itemMap = TreeUtil.getItemMapFromTreeJson(json);
        Map<UUID, Integer> levelMap = TreeUtil.getLevelMapFromTreeJson(json, 1);

        // Fill the fruits.
        UnitModel fruitUnit = UnitHome.getDao().getItem(dc, fruitUnitId);
        for (Iterator<?> iterator = this.getDao().getFruitItems(dc, parentId, levels, where, fruitUnitId,
                relationField, fruitWhere).iterator(); iterator.hasNext();) {
            Record r = (Record) iterator.next();
            UUID key = r.getUuid(relationField);
            // A fruit whose relation field equals parentId is appended to the top-level array
            // rather than under a node.
            if (key.equals(parentId)) {
                json.put(this.getFruitItemJson(fruitUnit, r));
                continue;
            }
            JSONObject parent = itemMap.get(key);
            // Fruits whose relation key matches no loaded node are dropped.
            if (parent != null) {
                // When levels is 2 and a node's levelMap value is 2, its fruits are not attached;
                // the node is only flagged isBranch so it can be expanded later.
                if (levels > 0 && levelMap.get(key) >= levels) {
                    JsonUtil.put(parent, "isBranch", true);
                } else {
                    JSONArray children = parent.optJSONArray("children");
                    if (children == null) {
                        children = new JSONArray();
                        JsonUtil.put(parent, "children", children);
                    }
                    children.put(this.getFruitItemJson(fruitUnit, r));
                }
            }
        }

        if (!keepEmptyBranch) {
            this.removeEmptyBranch(json);
        }
        return json;
    }

    /**
     * Walks backwards so removing index i does not shift entries still to be visited. Children are
     * pruned before the emptiness test, so a node whose whole subtree was empty also goes.
     * Example: A has only child B, and B has no children and no isBranch; B is removed, then A is
     * removed.
     */
    private void removeEmptyBranch(JSONArray json) {
        for (int i = json.length() - 1; i >= 0; i--) {
            JSONObject item = json.optJSONObject(i);
            if (!ICONTYPE_ITEM.equals(item.optString("iconType")) && !item.optBoolean("isBranch")) {
                JSONArray children = item.optJSONArray("children");
                if (children != null) {
                    this.removeEmptyBranch(children);
                }
                if (children == null || children.length() == 0) {
                    json.remove(i);
                }
            }
        }
    }

    protected JSONObject getTreeItemJson(ServiceContext sc, T item) {
        return this.getTreeItemJson(sc, item, null);
    }

    /**
     * Builds the JSON for one node: id from the unit's key field, text from FSimpleName or the
     * unit's name field.
     */
    protected JSONObject getTreeItemJson(ServiceContext sc, T item, TreeItemJsonFiller filler) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "id", item.getUuid(unit.getKeyField()));
        // Prefer the simple name when present.
        String simpleName = item.getString("FSimpleName");
        if (!StringUtil.isEmpty(simpleName)) {
            JsonUtil.put(json, "text", simpleName);
        } else {
            JsonUtil.put(json, "text", item.getString(unit.getNameField()));
        }

        // The filler's return value becomes the item, so it may replace the object rather than
        // just add keys.
        return filler == null ? json : filler.fill(item, json);
    }

    /**
     * Consumes rows from start while their level is at least the level of the row at start. It
     * stops at the first shallower row and returns how many rows it used. Example with levels
     * [1,2,2,1]: the call at row 0 recurses from row 1, which takes rows 1 and 2 and returns 2.
     * Index becomes 2, the loop moves it to 3, row 3 is added as a sibling, and the call returns
     * 4.
     */
    protected int fillJson(ServiceContext sc, JSONArray json, DataSet<T> ds, int start, TreeItemJsonFiller filler) {
        int count = ds.size();
        if (start >= count) {
            return 0;
        }

        int level = ds.get(start).getTreeLevel();
        int index;
        for (index = start; index < count; index++) {
            T item = ds.get(index);
            if (item.getTreeLevel() >= level) {
                JSONObject itemJson = this.getTreeItemJson(sc, item, filler);
                // Only the row directly after this one decides whether it has loaded children;
                // adding the count returned by the recursion skips those rows.
                if (index + 1 < count && ds.get(index + 1).getTreeLevel() > level) {
                    JSONArray children = new JSONArray();
                    index += this.fillJson(sc, children, ds, index + 1, filler);
                    JsonUtil.put(itemJson, "children", children);
                } else if (item.getBoolean("VIsBranch")) {
                    JsonUtil.put(itemJson, "isBranch", true);
                }
                json.put(itemJson);
            } else {
                break;
            }
        }
        return index - start;
    }

    @Override
    public JSONArray getTreeJson(ServiceContext sc, UUID[] entityIds) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());
        // Builds "key in (...)" with placeholders that are bound to entityIds as query parameters.
        String where = unit.getKeyField() + " in (" + StringUtil.join("?", entityIds.length, ",") + ")";
        DataSet<T> ds = this.getDao().getItems(dc, null, where, null, (Object[]) entityIds);

        JSONArray json = new JSONArray();
        for (T item : ds) {
            JSONObject itemJson = this.getTreeItemJson(sc, item);
            // The result is flat, so each item carries parentId for the client to rebuild the
            // hierarchy.
            JsonUtil.put(itemJson, "parentId", item.getParentId());
            json.put(itemJson);
        }
        return json;

    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        DaoContext dc = sc.getDaoContext();
        // Saving new indices and levels changes ordering, so serials are recomputed afterwards.
        super.saveIndex(sc, entityIds, indices, levels, serials);
        this.getDao().refreshTreeSerial(dc);
    }

    @Override
    protected void validate(ServiceContext sc, UUID entityId, T entity) {
        super.validate(sc, entityId, entity);

        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());
        // The unit name is passed as the message argument for every error below.
        String name = UnitHome.getDao().getItem(dc, this.getUnitId()).getName();
        UUID parentId = entity.getParentId();

        // Cannot set myself as my parent.
        if ((entityId != null) && entityId.equals(parentId)) {
            throw new BusinessException("Qs.Entity.TreeSelfReference", name, name);
        }

        // Cannot generate a cycle reference chain.
        if ((entityId != null) && (parentId != null)) {
            TreeEntityDao<?> dao = Registry.getTreeEntityDao(this.getUnitId());
            String serial = ((TreeEntityModel) dao.getItem(dc, entityId)).getTreeSerial();
            String parentSerial = ((TreeEntityModel) dao.getItem(dc, parentId)).getTreeSerial();
            if (parentSerial.startsWith(serial + ".")) {
                throw new BusinessException("Qs.Entity.TreeCycleReference", name, name);
            }
        }

        // The tree is too deep.
        int maxLevel = unit.getMaxTreeLevel();
        // A maxLevel of 0 or less means no limit, and maxLevel 1 allows no parent at all.
        // Otherwise offset is the height of the subtree being placed: 1 for a new entity. Example:
        // maxLevel 4, entity at level 3 with deepest descendant at level 4, so offset 2; parent at
        // level 2 gives 4, allowed, and parent at level 3 gives 5, rejected.
        if ((parentId != null) && (maxLevel > 0)) {
            if (maxLevel == 1) {
                throw new BusinessException("Qs.Entity.TreeTooDeep", name, maxLevel);
            } else {
                TreeEntityDao<?> dao = Registry.getTreeEntityDao(this.getUnitId());
                int parentLevel = ((TreeEntityModel) dao.getItem(dc, parentId)).getTreeLevel();
                int offset = 1;
                if (entityId != null) {
                    int currentLevel = ((TreeEntityModel) dao.getItem(dc, entityId)).getTreeLevel();
                    int descendantLevel = dao.getMaxDescendantLevel(dc, entityId);
                    offset = descendantLevel - currentLevel + 1;
                }
                if ((parentLevel + offset) > maxLevel) {
                    throw new BusinessException("Qs.Entity.TreeTooDeep", name, maxLevel);
                }
            }
        }
    }

    @Override
    public JSONArray getSorterJson(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());
        String keyField = unit.getKeyField();
        String nameField = unit.getNameField();
        String levelField = unit.getTreeLevelField();
        String[] select = new String[] { keyField, nameField, levelField };
        // Rows with tree level 0 are excluded. The rest come in serial order, so the flat list
        // reads in tree order with depth given by level.
        String where = levelField + " <> 0";
        String[] order = new String[] { unit.getTreeSerialField() };

        JSONArray json = new JSONArray();
        for (T entity : this.getDao().getItems(dc, select, where, order)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "value", entity.getUuid(keyField));
            JsonUtil.put(item, "text", entity.getString(nameField));
            JsonUtil.put(item, "level", entity.getInt(levelField));
            json.put(item);
        }
        return json;
    }

    /**
     * Called once per node with the entity and its JSON built so far; whatever it returns becomes
     * the node.
     */
    public interface TreeItemJsonFiller {
        JSONObject fill(TreeEntityModel item, JSONObject json);
    }
}
