/*
 * Builds a delete by UUID key on one unit's table, loading the unit once in the constructor;
 * getSql ANDs the unit's filter SQL, when it has one, onto the base statement, so a row is deleted
 * only if it matches both.
 */
package com.melrivex.quicksilver.base.builder;

import com.melrivex.common.advanced.db.builder.SingleUuidKeyDeleteBuilder;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

public class EntityDeleteBuilder extends SingleUuidKeyDeleteBuilder {
	private UnitModel unit = null;
	
	public EntityDeleteBuilder(DaoContext dc, UUID unitId, UUID keyValue) {
		unit = UnitHome.getDao().getItem(dc, unitId);
		super.setTable(unit.getTable());
		super.setKey(unit.getKeyField(), 1048576, keyValue);
	}

	@Override
	public String getSql() {
		String sql = super.getSql();
		if (unit.hasUnitFilterSql()) {
			sql += " and (" + unit.getUnitFilterSql() + ")";
		}
		return sql;
	}

}
