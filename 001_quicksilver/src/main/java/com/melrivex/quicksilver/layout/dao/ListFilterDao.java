package com.melrivex.quicksilver.layout.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ListFilterModel;

public interface ListFilterDao extends EntityDao<ListFilterModel> {

	/**
	 * Filters are identified by code; getItem and optItem both look up by that key.
	 */
	public ListFilterModel getItem(DaoContext dc, String code);
	
	public ListFilterModel optItem(DaoContext dc, String code);
	
}
