/*
 * Provides the parameter group DAO by binding the generic tree entity implementation to the group
 * unit id and model class. It adds no methods of its own.
 */
package com.melrivex.quicksilver.parameter.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.parameter.ParameterGroupHome;
import com.melrivex.quicksilver.parameter.dao.ParameterGroupDao;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;

public class ParameterGroupDaoImpl extends TreeEntityDaoImpl<ParameterGroupModel> implements ParameterGroupDao {
	public ParameterGroupDaoImpl() {
		super(ParameterGroupHome.UNIT_ID, ParameterGroupModel.class);
	}

}
