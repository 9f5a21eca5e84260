/*
 * Reads and replaces the events of a workflow version, each attached to one node or, with a null
 * node id, to the version itself. Both getItems forms return rows ordered by FIndex. setItems
 * reconciles stored rows with a submitted array: matched ids are updated, others inserted with
 * fresh 1-based indexes, and leftover ids deleted.
 */
package com.melrivex.quicksilver.wfdefinition.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.dao.WfEventDao;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WfEventDaoImpl extends EntityDaoImpl<WfEventModel>
										implements WfEventDao {

	public WfEventDaoImpl() {
		super(WfEventHome.UNIT_ID, WfEventModel.class);
	}

	public List<WfEventModel> getItems(DaoContext dc, UUID versionId, UUID nodeId) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfEventHome.UNIT_ID);
		// A null node id needs its own is null clause, since FNodeId = ? with a null parameter
		// matches no row in SQL.
		if (nodeId == null) {
			String sql = "select * from " + target + " where FVersionId = ? and FNodeId is null order by FIndex";
			return getExecutor().getObjectList(WfEventModel.class, sql, new Object[] {
				versionId
			});
		} else {
			String sql = "select * from " + target + " where FVersionId = ? and FNodeId = ? order by FIndex";
			return getExecutor().getObjectList(WfEventModel.class, sql, new Object[] {
				versionId, nodeId
			});
		}
	}

	/**
	 * The cache key holds language, version, node and occasion, so each combination is cached on
	 * its own.
	 */
	@CacheResult(region="wf_version", key="events/<0.getLanguage()>/<1>/<2>/<3>")
	public List<WfEventModel> getItems(DaoContext dc, UUID versionId, UUID nodeId, String occasion) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfEventHome.UNIT_ID);
		String sql = "select * from " + target + " where FVersionId = ?";
		if (nodeId == null) {
			sql += " and FNodeId is null and FOccasion = ? order by FIndex";
			return getExecutor().getObjectList(WfEventModel.class, sql, new Object[] {
				versionId, occasion
			});
		} else {
			sql += " and FNodeId = ? and FOccasion = ? order by FIndex";
			return getExecutor().getObjectList(WfEventModel.class, sql, new Object[] {
				versionId, nodeId, occasion
			});
		}
	}

	public void setItems(DaoContext dc, UUID versionId, UUID nodeId, WfEventModel[] events) {
		// A null array consumes no id, so every stored event of this version and node is deleted.
		if (events == null) {
			events = new WfEventModel[0];
		}

		Set<UUID> set = new HashSet<UUID>();
		for (WfEventModel event : getItems(dc, versionId, nodeId)) {
			set.add(event.getId());
		}

		int index = 0;
		for (WfEventModel event : events) {
			event.setVersionId(versionId);
			event.setNodeId(nodeId);
			index++;
			event.setIndex(index);
			UUID id = event.getId();
			if (id == null) {
				insert(dc, event);
			} else {
				if (set.contains(id)) {
					update(dc, id, event);
				} else {
					event.remove("FId");
					insert(dc, event);
				}
			}
			// Removing the id after either branch keeps an updated row from the delete; for an
			// insert the call changes nothing, as its id was null or not in the set.
			set.remove(id);
		}

		if (!set.isEmpty()) {
			String sql = "delete from TwEvent where FId in (" + StringUtil.join("?", set.size()) + ")";
			getExecutor().execute(sql, ArrayUtil.toObjectArray(set));
		}
	}
}
