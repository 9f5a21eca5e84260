/*
 * Keeps a node's workflow buttons as a two-level tree whose child items point at their parent
 * through FParentId. setItems reconciles stored rows with a submitted array: ids from getItems are
 * gathered, insertOrUpdate consumes each matched id while rows get fresh 1-based indexes, and
 * leftover ids are deleted.
 */
package com.melrivex.quicksilver.wfdefinition.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.dao.WfButtonDao;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

public class WfButtonDaoImpl extends EntityDaoImpl<WfButtonModel>
										implements WfButtonDao {

	public WfButtonDaoImpl() {
		super(WfButtonHome.UNIT_ID, WfButtonModel.class);
	}

	public List<WfButtonModel> getItems(DaoContext dc, UUID nodeId) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfButtonHome.UNIT_ID);
		// Sorting by the parent's index (own index for top-level rows), then by 0 or the child's
		// index, puts children right after their parent: a parent at index 2 sorts as (2,0), its
		// children as (2,1), (2,2).
		String sql = " select A.* from " + target + " A left outer join TwButton B on B.FId = A.FParentId where A.FNodeId = ? " +
						"order by ifnull(B.FIndex, A.FIndex), case when A.FParentId is null then 0 else A.FIndex end";
		return getExecutor().getObjectList(WfButtonModel.class, sql, new Object[] {
			nodeId
		});
	}

	public void setItems(DaoContext dc, UUID nodeId, WfButtonModel[] buttons) {
		// With a null array no id is consumed, so every stored button of the node is deleted
		// below.
		if (buttons == null) {
			buttons = new WfButtonModel[0];
		}

		Set<UUID> set = new HashSet<UUID>();
		for (WfButtonModel button : getItems(dc, nodeId)) {
			set.add(button.getId());
		}

		int index = 0;
		for (WfButtonModel button : buttons) {
			index++;
			button.setIndex(index);
			UUID id = insertOrUpdate(dc, nodeId, button, set);
			JSONArray array = (JSONArray) button.get("items");
			if (array != null) {
				// Children arrive as a JSON array under items and take the id returned for their
				// parent, which may be freshly inserted, plus their own index from 1.
				WfButtonModel[] items = (WfButtonModel[]) JsonUtil.toObjectArray(array, WfButtonModel.class);
				int subIndex = 0;
				for (WfButtonModel subItem : items) {
					subItem.setParentId(id);
					subIndex++;
					subItem.setIndex(subIndex);
					insertOrUpdate(dc, nodeId, subItem, set);
				}
			}
		}

		if (!set.isEmpty()) {
			String sql = "delete from TwButton where FId in (" + StringUtil.join("?", set.size()) + ")";
			getExecutor().execute(sql, ArrayUtil.toObjectArray(set));
		}
	}

	/**
	 * A known id is updated and leaves the set so it survives the final delete; a null id is
	 * inserted, and an id not stored for this node is inserted after FId is dropped.
	 */
	private UUID insertOrUpdate(DaoContext dc, UUID nodeId, WfButtonModel button, Set<UUID> set) {
		button.setNodeId(nodeId);
		UUID id = button.getId();
		if (id == null) {
			id = insert(dc, button);
		} else {
			if (set.contains(id)) {
				set.remove(id);
				update(dc, id, button);
			} else {
				button.remove("FId");
				set.remove(id);
				id = insert(dc, button);
			}
		}
		return id;
	}

	@CacheResult(region="wf_button", key="items/<0.getLanguage()>/<1><2>")
	public WfButtonModel getItem(DaoContext dc, UUID nodeId, String code) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfButtonHome.UNIT_ID);
		String sql = "select * from " + target + " where FNodeId = ? and FCode = ?";
		return (WfButtonModel) getExecutor().getObject(WfButtonModel.class, sql, new Object[] {
			nodeId, code
		});
	}
}
