/*
 * Reads and replaces the nodes of a workflow version and cascades each saved node's buttons and
 * events to their own DAOs. Most lookups are cached in the wf_version region per language.
 * setItems reconciles nodes by id, then hands the buttons and events JSON arrays carried on each
 * node, with its final id, to WfButtonHome and WfEventHome; unmatched nodes are deleted.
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
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.dao.WfNodeDao;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

public class WfNodeDaoImpl extends EntityDaoImpl<WfNodeModel>
										implements WfNodeDao {

	public WfNodeDaoImpl() {
		super(WfNodeHome.UNIT_ID, WfNodeModel.class);
	}

	@CacheResult(region="wf_version", key="nodes/<0.getLanguage()>/<1>")
	public List<WfNodeModel> getItems(DaoContext dc, UUID versionId) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfNodeHome.UNIT_ID);
		String sql = "select * from " + target + " where FVersionId = ?";
		return getExecutor().getObjectList(WfNodeModel.class, sql, new Object[] {
			versionId
		});
	}

	@CacheResult(region="wf_version", key="optItem/<0.getLanguage()>/<1>")
	public WfNodeModel optItem(DaoContext dc, UUID entityId) {
		return super.optItem(dc, entityId);
	}

	@CacheResult(region="wf_version", key="optItemByCode/<0.getLanguage()>/<1>/<2>")
	public WfNodeModel optItem(DaoContext dc, UUID versionId, String code) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfNodeHome.UNIT_ID);
		String sql = "select * from " + target + " where FVersionId = ? and FCode = ?";
		return (WfNodeModel) getExecutor().getObject(WfNodeModel.class, sql, new Object[] {
			versionId, code
		});
	}

	@CacheResult(region="wf_version", key="startNode/<0.getLanguage()>/<1>")
	public WfNodeModel getStartNode(DaoContext dc, UUID versionId) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfNodeHome.UNIT_ID);
		// The start node is the version's node whose FType equals Start.
		String sql = "select * from " + target + " where FVersionId = ? and FType = ?";
		return (WfNodeModel) getExecutor().getObject(WfNodeModel.class, sql, new Object[] {
			versionId, "Start"
		});
	}

	public void setItems(DaoContext dc, UUID versionId, WfNodeModel[] nodes) {
		// nodes must be non-null, as the for-each over it would throw NullPointerException.
		Set<UUID> set = new HashSet<UUID>();
		for (WfNodeModel node : getItems(dc, versionId)) {
			set.add(node.getId());
		}

		for (WfNodeModel node : nodes) {
			node.setVersionId(versionId);
			UUID id = node.getId();
			if (id == null) {
				// id is reassigned on insert so the buttons and events below attach to the new
				// row.
				id = insert(dc, node);
			} else {
				if (set.contains(id)) {
					set.remove(id);
					update(dc, id, node);
				} else {
					node.remove("FId");
					set.remove(id);
					id = insert(dc, node);
				}
			}
			JSONArray array = (JSONArray) node.get("buttons");
			// A missing buttons or events array becomes null, which the child DAOs treat as empty,
			// deleting every stored button or event of this node.
			WfButtonModel[] buttons = array == null ? null : (WfButtonModel[]) JsonUtil.toObjectArray(array, WfButtonModel.class);
			WfButtonHome.getDao().setItems(dc, id, buttons);
			array = (JSONArray) node.get("events");
			WfEventModel[] events = array == null ? null : (WfEventModel[]) JsonUtil.toObjectArray(array, WfEventModel.class);
			// Events are scoped by version as well as node, so versionId is passed along.
			WfEventHome.getDao().setItems(dc, versionId, id, events);
		}

		// Deleted nodes are those stored for the version but matched by no submitted node.
		if (!set.isEmpty()) {
			String sql = "delete from TwNode where FId in (" + StringUtil.join("?", set.size()) + ")";
			getExecutor().execute(sql, ArrayUtil.toObjectArray(set));
		}
	}

	@CacheResult(region="wf_version", key="nodeIdsByPrivilege/<1>")
	public UUID[] getNodeIdsByPrivilege(DaoContext dc, UUID privilegeId) {
		// Queries TwNode directly rather than the fetch target, and the cache key holds only the
		// privilege id, so one result is shared across languages.
		String sql = "select FId from TwNode where FPrivilegeId = ?";
		return ArrayUtil.toUuidArray(getExecutor().getUuidList(sql, new Object[] {
			privilegeId
		}));
	}

}
