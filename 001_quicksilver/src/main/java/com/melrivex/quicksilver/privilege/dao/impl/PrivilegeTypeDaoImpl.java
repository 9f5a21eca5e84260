/*
 * Reads privilege types: a cached single lookup, a cached per-unit list of data privilege types,
 * the full list ordered by FIndex, and a check that an access bit is free. Cached results live in
 * region qs_privilegetype, keyed by the context language and the id.
 */
package com.melrivex.quicksilver.privilege.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.dao.PrivilegeTypeDao;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.List;
import java.util.UUID;

public class PrivilegeTypeDaoImpl extends EntityDaoImpl<PrivilegeTypeModel> implements PrivilegeTypeDao {
	public PrivilegeTypeDaoImpl() {
		super(PrivilegeTypeHome.UNIT_ID, PrivilegeTypeModel.class);
	}
	
	@Override
	@CacheResult(region = "qs_privilegetype", key = "item/<0.getLanguage()>/<1>")
	public PrivilegeTypeModel getItem(final DaoContext dc, final UUID privilegeTypeId) {
		return super.getItem(dc, privilegeTypeId);
	}
	
	@Override
	public boolean isAccessBitUsed(DaoContext dc, UUID privilegeTypeId, int accessBit) {
		// A null id checks whether any type holds the bit, as when creating a type. A non-null id
		// excludes that type, so a type being updated does not clash with its own bit.
		if (privilegeTypeId == null) {
			String sql = "select 1 from TsPrivilegeType where FAccessBit = ?";
			return getExecutor().exists(sql, accessBit);
		} else {
			String sql = "select 1 from TsPrivilegeType where FId <> ? and FAccessBit = ?";
			return getExecutor().exists(sql, privilegeTypeId, accessBit);
		}
	}

	@Override
	@CacheResult(region = "qs_privilegetype", key = "dataPrivilegeTypes/<0.getLanguage()>/<1>")
	public DataSet<PrivilegeTypeModel> getDataPrivilegeTypes(DaoContext dc, UUID unitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, PrivilegeTypeHome.UNIT_ID);
		// Keeps only types with a positive access bit that have a privilege row in the given unit,
		// ordered by bit. The result is cached per language and unit.
		String sql =
			"select * from " + target +
			" where FAccessBit > 0 and FId in (" +
			" select FPrivilegeTypeId from TsPrivilege where FUnitId = ?)" +
			" order by FAccessBit";
		return getExecutor().getDataSet(PrivilegeTypeModel.class, sql, unitId);
	}

	@Override
	public List<PrivilegeTypeModel> getItems(DaoContext dc) {
		String target = UnitHome.getDao().getFetchTarget(dc, PrivilegeTypeHome.UNIT_ID);
		// A null FIndex sorts as 999, after indexed types below that value.
		String sql = "select * from " + target + " order by ifnull(FIndex, 999)";
		return getExecutor().getObjectList(PrivilegeTypeModel.class, sql);
	}

}
