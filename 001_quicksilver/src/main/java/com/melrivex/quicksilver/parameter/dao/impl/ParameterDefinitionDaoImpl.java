/*
 * Reads parameter definitions from the source that UnitHome names for the definition unit, with
 * groups resolved the same way. The visible-items query joins each definition to its group and to
 * that group's parent to add their names. The code lookup throws when no row matches. Both getItem
 * overloads cache in "qs_parameterdefinition" under per-language keys; the UUID overload otherwise
 * delegates to the generic entity lookup.
 */
package com.melrivex.quicksilver.parameter.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.ParameterGroupHome;
import com.melrivex.quicksilver.parameter.dao.ParameterDefinitionDao;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.UUID;

public class ParameterDefinitionDaoImpl extends EntityDaoImpl<ParameterDefinitionModel> implements ParameterDefinitionDao {
	/**
	 * Binds the generic entity DAO to the definition unit id and model class.
	 */
	public ParameterDefinitionDaoImpl() {
		super(ParameterDefinitionHome.UNIT_ID, ParameterDefinitionModel.class);
	}

	@Override
	public List<ParameterDefinitionModel> getVisibleItems(DaoContext dc, String[] ranges) {
		// The fetch targets are spliced into the SQL text as source names, not bound as
		// parameters.
		String target = UnitHome.getDao().getFetchTarget(dc, ParameterDefinitionHome.UNIT_ID);
		String groupTarget = UnitHome.getDao().getFetchTarget(dc, ParameterGroupHome.UNIT_ID);

		// The left outer joins keep definitions that have no group, or whose group has no parent;
		// the matching name and id columns are then null.
		String sql = " select d.*, g.FName as FGroupName, p.FId as FParentGroupId, p.FName as FParentGroupName from " +
				target + " d " +
				"left outer join " + groupTarget + " g on g.FId = d.FParameterGroupId " +
				"left outer join " + groupTarget + " p on p.FId = g.FParentId where FVisible = 1";
		if (ranges != null) {
			// The placeholder list is built from ranges.length so that each range value binds to
			// its own slot. A null array skips the filter entirely.
			sql += " and FRange in (" + StringUtil.join("?", ranges.length, ",") + ")";
		}
		// With ifnull, a definition without a group sorts under the key 'A' among the tree
		// serials, and then by its index.
		sql += " order by ifnull(g.FTreeSerial, 'A'), d.FIndex";

		// The ranges array itself serves as the argument array because its values fill the
		// placeholders in order.
		Object[] args = ranges == null ? new Object[0] :  ranges;

		return getExecutor().getObjectList(ParameterDefinitionModel.class, sql, args);
	}

	@Override
	@CacheResult(region = "qs_parameterdefinition", key = "item/<0.getLanguage()>/<1>")
	public ParameterDefinitionModel getItem(DaoContext dc, UUID entityId) {
		return super.getItem(dc, entityId);
	}

	@Override
	@CacheResult(region = "qs_parameterdefinition", key = "itemByCode/<0.getLanguage()>/<1>")
	public ParameterDefinitionModel getItem(DaoContext dc, String code) {
		String target = UnitHome.getDao().getFetchTarget(dc, ParameterDefinitionHome.UNIT_ID);
		String sql = "select * from " + target + " where FCode = ?";
		ParameterDefinitionModel model = getExecutor().getObject(ParameterDefinitionModel.class, sql, code);
		// Throws SystemException carrying the unit name and the code instead of returning null, so
		// callers never receive a null model.
		if (model == null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, ParameterDefinitionHome.UNIT_ID);
			throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
		}
		return model;
	}

}
