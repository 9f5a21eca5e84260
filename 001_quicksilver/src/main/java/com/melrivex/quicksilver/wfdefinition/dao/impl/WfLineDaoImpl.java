/*
 * Reads and replaces the lines of a workflow version. Lookup by code and the full list go through
 * the unit's fetch target and are cached per language; the in-line and out-line lookups query
 * TwLine directly, matching a node code, and are cached without language. setItems updates matched
 * ids, inserts the rest and deletes leftovers.
 */
package com.melrivex.quicksilver.wfdefinition.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.dao.WfLineDao;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WfLineDaoImpl extends EntityDaoImpl<WfLineModel>
										implements WfLineDao {

	public WfLineDaoImpl() {
		super(WfLineHome.UNIT_ID, WfLineModel.class);
	}

	@CacheResult(region="wf_version", key="line/<0.getLanguage()>/<1>/<2>")
	public WfLineModel getItem(DaoContext dc, UUID versionId, String lineCode) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfLineHome.UNIT_ID);
		String sql = "select * from " + target + " where FVersionId = ? and FCode = ?";
		return (WfLineModel) getExecutor().getObject(WfLineModel.class, sql, new Object[] {
			versionId, lineCode
		});
	}

	@CacheResult(region="wf_version", key="lines/<0.getLanguage()>/<1>")
	public List<WfLineModel> getItems(DaoContext dc, UUID versionId) {
		String target = UnitHome.getDao().getFetchTarget(dc, WfLineHome.UNIT_ID);
		String sql = "select * from " + target + " where FVersionId = ?";
		return getExecutor().getObjectList(WfLineModel.class, sql, new Object[] {
			versionId
		});
	}

	/**
	 * Incoming lines are those whose FTo holds the node code; getOutLines matches FFrom instead.
	 */
	@CacheResult(region="wf_version", key="inLines/<1>/<2>")
	public List<WfLineModel> getInLines(DaoContext dc, UUID versionId, String nodeCode) {
		String sql = "select * from TwLine where FVersionId = ? and FTo = ?";
		return getExecutor().getObjectList(WfLineModel.class, sql, new Object[] {
			versionId, nodeCode
		});
	}

	@CacheResult(region="wf_version", key="outLines/<1>/<2>")
	public List<WfLineModel> getOutLines(DaoContext dc, UUID versionId, String nodeCode) {
		String sql = "select * from TwLine where FVersionId = ? and FFrom = ?";
		return getExecutor().getObjectList(WfLineModel.class, sql, new Object[] {
			versionId, nodeCode
		});
	}

	public void setItems(DaoContext dc, UUID versionId, WfLineModel[] lines) {
		// lines must be non-null, as the for-each over it would throw NullPointerException.
		Set<UUID> set = new HashSet<UUID>();
		for (WfLineModel line : getItems(dc, versionId)) {
			set.add(line.getId());
		}

		for (WfLineModel line : lines) {
			line.setVersionId(versionId);
			UUID id = line.getId();
			if (id == null) {
				insert(dc, line);
			} else {
				if (set.contains(id)) {
					update(dc, id, line);
				} else {
					line.remove("FId");
					insert(dc, line);
				}
			}
			// Matched ids leave the set whichever branch ran, so only stored lines absent from the
			// submission are deleted.
			set.remove(id);
		}

		// With stored ids {a, b} and a submission of a plus a new line, a is updated, the new line
		// inserted and b deleted.
		if (!set.isEmpty()) {
			String sql = "delete from TwLine where FId in (" + StringUtil.join("?", set.size()) + ")";
			getExecutor().execute(sql, ArrayUtil.toObjectArray(set));
		}
	}
}
