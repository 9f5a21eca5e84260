/*
 * Declares data access for parameter groups, which are stored as a tree of entities.
 */
package com.melrivex.quicksilver.parameter.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;

public interface ParameterGroupDao extends TreeEntityDao<ParameterGroupModel> {

}
