/*
 * Implements tool item data access with SQL through the inherited executor. Tool items belong to a
 * page and are ordered by FAlign then FIndex; their name/value properties live in
 * TsToolItemProperty and are replaced wholesale. Insert overrides the base insert to fix FIndex
 * first, and further methods find, remove or update buttons by code per page or unit.
 */
package com.melrivex.quicksilver.page.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.dao.ToolItemDao;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolItemDaoImpl extends EntityDaoImpl<ToolItemModel> implements ToolItemDao {
	public ToolItemDaoImpl() {
		super(ToolItemHome.UNIT_ID, ToolItemModel.class);
	}

	@Override
    @CacheResult(region = "qs_toolitem", key = "item/<0.getLanguage()>/<1>")
	public List<ToolItemModel> getItems(DaoContext dc, UUID pageId) {
        // Reads from the unit's fetch target, ordered by alignment then index; cached per language
        // and page.
        String target = UnitHome.getDao().getFetchTarget(dc, ToolItemHome.UNIT_ID);
		String sql = "select * from " + target + " where FPageId = ? order by FAlign, FIndex";
		return getExecutor().getObjectList(ToolItemModel.class, sql, pageId);
	}

	@Override
	public DataSet<ToolItemModel> getItemsForSqlExport(DaoContext dc, UUID pageId) {
		// Reads TsToolItem directly with the same order, uncached.
		String sql = "select * from TsToolItem where FPageId = ? order by FAlign, FIndex";
		return getExecutor().getDataSet(ToolItemModel.class, sql, pageId);
	}

    @Override
    @CacheResult(region = "qs_toolitem", key = "propertyMap/<0.getLanguage()>/<1>")
    public Map<UUID, List<PropertyModel>> getPropertyMap(DaoContext dc, UUID pageId) {
        String sql = " select * from TsToolItemProperty where FToolItemId in ( " +
                "\tselect FId from TsToolItem where FPageId = ? " +
                ")";
        DataSet<PropertyModel> ds = getExecutor().getDataSet(PropertyModel.class, sql, pageId);
        // Groups properties of the page's tool items by FToolItemId; items with no properties get
        // no map entry.
        Map<UUID, List<PropertyModel>> map = new HashMap<>();
        for (PropertyModel model : ds) {
            UUID toolItemId = model.getUuid("FToolItemId");
            if (!map.containsKey(toolItemId)) {
                map.put(toolItemId, new ArrayList<PropertyModel>());
            }
            map.get(toolItemId).add(model);
        }
        return map;
    }

    @Override
    public DataSet<PropertyModel> getProperties(DaoContext dc, UUID toolItemId) {
        String sql = "select * from TsToolItemProperty where FToolItemId = ? order by FName";
        return getExecutor().getDataSet(PropertyModel.class, sql, toolItemId);
    }

    @Override
	public DataSet<PropertyModel> getPropertiesForPage(DaoContext dc, UUID pageId) {
		// Orders by each item's alignment and index, then property name, matching the order of
		// getItemsForSqlExport.
		String sql = " select P.* from TsToolItemProperty P " +
				"inner join TsToolItem I on I.FId = P.FToolItemId " +
				"where I.FPageId = ? " +
				"order by I.FAlign, I.FIndex, P.FName";
		return getExecutor().getDataSet(PropertyModel.class, sql, pageId);
	}

    @Override
    public void setProperties(DaoContext dc, UUID toolItemId, PropertyModel[] properties) {
        Executor exec = getExecutor();

        // Deleting first makes this a full replacement; an empty array only clears, and saved
        // properties get new random ids each time.
        String sql = "delete from TsToolItemProperty where FToolItemId = ?";
        exec.execute(sql, toolItemId);

        if (properties.length > 0) {
            sql = "insert into TsToolItemProperty (FId, FToolItemId, FName, FValue) values (?, ?, ?, ?)";
            Object[][] params = new Object[properties.length][];
            for (int i = 0; i < properties.length; i++) {
                PropertyModel p = properties[i];
                params[i] = new Object[]{UUID.randomUUID(), toolItemId, p.getName(), p.getValue()};
            }
            exec.executeBatch(sql, params);
        }
    }

	@Override
	public void deleteProperties(DaoContext dc, UUID[] propertyIds) {
		// Empty input is skipped since an empty in () list is not valid SQL; otherwise there is
		// one placeholder per id.
		if (propertyIds.length > 0) {
			String sql = " delete from TsToolItemProperty where FId in (" + StringUtil.join("?", propertyIds.length) + ")";
			getExecutor().execute(sql, (Object[])propertyIds);
		}
	}

	@Override
	public void deleteSortButtons(DaoContext dc, UUID unitId) {
        Executor exec = getExecutor();

		// Removes the MoveUp, MoveDown, MoveTop and MoveBottom tool items from the unit's
		// EditableList pages.
		String sql = " delete from TsToolItem where FPageId in (select FId from TsPage where FUnitId = ? and FType = ?) and FCode in (?, ?, ?, ?)";
        Object[] params = new Object[]{unitId, "EditableList", "MoveUp", "MoveDown", "MoveTop", "MoveBottom"};
        exec.execute(sql, params);

		// Then removes the Sort sub-items under tool items on the unit's EntityList pages.
		sql = " delete from TsToolSubItem where FToolItemId in ( " +
				"select TsToolItem.FId from TsToolItem inner join TsPage on TsPage.FId = TsToolItem.FPageId where TsPage.FUnitId = ? and TsPage.FType = ? ) " +
				"and FCode = ?";
		params = new Object[]{unitId, "EntityList", "Sort"};
        exec.execute(sql, params);
	}

	@Override
	public List<PageModel> getSortButtonPages(DaoContext dc, UUID unitId) {
		// Keeps the unit's EntityList and EditableList pages, except codes ending .SelectList; a
		// slave page qualifies only when its master unit is the unit's own master unit in TsUnit
		// or that of one of the unit's non-slave pages.
		String sql = " select * from TsPage where FUnitId = ? and FType in (?, ?) and FCode not like '%.SelectList' and ( " +
				"FIsSlavePage = 0 or FIsSlavePage = 1 and ( " +
				"FMasterUnitId = ( select FMasterUnitId from TsUnit where FId = TsPage.FUnitId ) " +
				"or FMasterUnitId in ( " +
				"select P2.FMasterUnitId from TsPage P2 where P2.FIsSlavePage = 0 and P2.FUnitId = TsPage.FUnitId " +
				") ) )";
		Object[] params = new Object[]{unitId, "EntityList", "EditableList"};
		return getExecutor().getObjectList(PageModel.class, sql, params);
	}

	@Override
	public UUID getOtherButtonId(DaoContext dc, UUID pageId) {
		String sql = "select FId from TsToolItem where FPageId = ? and FCode = ?";
		// Returns the id of the page's tool item coded Other.
		return getExecutor().getUuid(sql, pageId, "Other");
	}

	@Override
	public UUID insert(DaoContext dc, ToolItemModel model) {
		// A given index other than -1 is kept as is, except 0, which means insert first.
		if (model.containsKey("FIndex") && model.getIndex() != -1) {
			if (model.getIndex() == 0) {
				// Renumbers the page's items with the same alignment to the count of items before
				// them plus 2, ties broken by FId, so indices 1, 2, 3 become 2, 3, 4 and the new
				// item takes 1.
				String sql = " update TsToolItem set FIndex = ( " +
						"select count(*) + 2 from TsToolItem t where t.FPageId = TsToolItem.FPageId and t.FAlign = TsToolItem.FAlign " +
						"and ( t.FIndex < TsToolItem.FIndex or t.FIndex = TsToolItem.FIndex and t.FId < TsToolItem.FId ) ) " +
						"where FPageId = ? and FAlign = ?";
				getExecutor().execute(sql, model.getPageId(), model.getAlign());
				model.setIndex(1);
			}
		} else {
			// Without FIndex, or with -1, the item goes after the highest index in its page and
			// alignment: a max of 4 gives 5.
			String sql = "select max(FIndex) from TsToolItem where FPageId = ? and FAlign = ?";
			model.setIndex(getExecutor().getInt(sql, model.getPageId(), model.getAlign()) + 1);
		}
		return super.insert(dc, model);
	}

	@Override
	public void updateAddButton(DaoContext dc, UUID unitId, String type, String subItemSource) {
		// Changes type and sub-item source of every Add tool item on any page of the unit.
		String sql = " update TsToolItem set FType = ?, FSubItemSource = ? where FCode = ? and FPageId in (select FId from TsPage where FUnitId = ?)";
		getExecutor().execute(sql, type, subItemSource, "Add", unitId);
	}
}
