/*
 * Declares definition lookups beyond the generic entity operations: one definition fetched by its
 * code, and the visible definitions, optionally limited to the given ranges.
 */
package com.melrivex.quicksilver.parameter.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;

import java.util.List;

public interface ParameterDefinitionDao extends EntityDao<ParameterDefinitionModel> {
	ParameterDefinitionModel getItem(DaoContext dc, String code);

	List<ParameterDefinitionModel> getVisibleItems(DaoContext dc, String[] ranges);
}
